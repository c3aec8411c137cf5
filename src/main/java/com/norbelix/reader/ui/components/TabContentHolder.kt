/*
 * Shows one of five bottom-navigation tab screens while keeping all five composed, so hidden tabs
 * retain their remembered state. The current tab is mapped to a child index, and a custom measure
 * policy places only that child while the holder is visible. Each screen's click callbacks become
 * navigation calls on the given controller. A shared view model supplies one unread count to the
 * Library, Social and Profile screens.
 */
package com.norbelix.reader.ui.components

import android.net.Uri
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.norbelix.reader.ui.MainViewModel
import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.bookshelf.BookshelfScreen
import com.norbelix.reader.ui.screens.library.LibraryScreen
import com.norbelix.reader.ui.screens.profile.ProfileScreen
import com.norbelix.reader.ui.screens.social.SocialScreen
import com.norbelix.reader.ui.screens.vocabulary.VocabCenterScreen

/**
 * Hosts the five bottom-navigation tabs.
 *
 * Every tab is composed once and stays in the composition, so switching
 * tabs keeps each screen's remembered state. Only the tab matching
 * [currentTab] is placed, and only while [isVisible] is true; the other
 * tabs are measured but never placed, so they are not drawn.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun TabContentHolder(
    currentTab: Screen,
    sharedTransitionScope: SharedTransitionScope,
    navController: NavHostController,
    isVisible: Boolean,
    primaryUri: Uri? = null,
    secondaryUri: Uri? = null,
    modifier: Modifier = Modifier,
) {
    // hiltViewModel returns the MainViewModel held by the current ViewModelStoreOwner, so all tabs
    // read one shared instance rather than one each.
    val mainViewModel = hiltViewModel<MainViewModel>()
    // Collects only while the lifecycle is at least STARTED; the same count feeds three screens,
    // so a change recomposes each of them.
    val unreadCount by mainViewModel.unreadTotal.collectAsStateWithLifecycle()

    // Index of the child to place; matches the order of the children below.
    val active = when (currentTab) {
        // Child order below must match these indices; for example Screen.Social gives 2, which
        // places the third child, SocialScreen.
        Screen.Library -> 0
        Screen.Bookshelf -> 1
        Screen.Social -> 2
        Screen.Vocabulary -> 3
        Screen.Profile -> 4
        else -> 0
    }

    // The Box applies the caller's modifier, so the incoming constraints the Layout measures with
    // come from the caller.
    Box(modifier = modifier) {
        // The measurables list follows the order in which the keyed children are emitted, which is
        // why the numeric index from active selects the right screen.
        Layout(
            content = {
                key("library") {
                    // A key gives each tab a fixed identity in the composition, so its state stays
                    // attached to the same screen as the children are recomposed.
                    LibraryScreen(
                        onBookClick = { bookId -> navController.navigate(Screen.BookDetail.createRoute(bookId.toString())) },
                        onMessagesClick = { navController.navigate(Screen.Messages.route) },
                        onSearchClick = { navController.navigate(Screen.BookSearch.route) },
                        onLexileTestClick = { navController.navigate(Screen.LexileTest.route) },
                        unreadCount = unreadCount,
                        sharedTransitionScope = sharedTransitionScope,
                        animatedVisibilityScope = null,
                    )
                }

                key("bookshelf") {
                    // The two URIs pass straight through and are null unless the caller supplies
                    // them.
                    BookshelfScreen(
                        onOpenBook = { bookId -> navController.navigate(Screen.Reader.createRoute(bookId.toString())) },
                        sharedTransitionScope = sharedTransitionScope,
                        animatedVisibilityScope = null,
                        primaryUri = primaryUri,
                        secondaryUri = secondaryUri,
                    )
                }

                key("social") {
                    // Report routes are built with the literal type "POST" plus the post and user
                    // ids supplied by the screen.
                    SocialScreen(
                        onComposeClick = { navController.navigate(Screen.Compose.createRoute()) },
                        onMessagesClick = { navController.navigate(Screen.Messages.route) },
                        onUserClick = { userId -> navController.navigate(Screen.UserHome.createRoute(userId.toString())) },
                        unreadCount = unreadCount,
                        onBookClick = { bookId -> navController.navigate(Screen.BookDetail.createRoute(bookId.toString())) },
                        onPostClick = { postId -> navController.navigate(Screen.PostDetail.createRoute(postId)) },
                        onReportClick = { postId, userId -> navController.navigate(Screen.Report.createRoute("POST", postId, userId)) },
                    )
                }

                key("vocabulary") {
                    // The word string goes directly into the route as given.
                    VocabCenterScreen(
                        onReviewClick = { navController.navigate(Screen.VocabularyReview.route) },
                        onDictionarySearchClick = { navController.navigate(Screen.DictionarySearch.route) },
                        onWordClick = { word -> navController.navigate(Screen.DictionaryWordDetail.createRoute(word)) },
                    )
                }

                key("profile") {
                    // On logout, Login is navigated to with popUpTo(0) inclusive, so the back
                    // stack is cleared before Login is shown and Back does not return to the tabs.
                    ProfileScreen(
                        onSettingsClick = { navController.navigate(Screen.Settings.route) },
                        onStatsClick = { navController.navigate(Screen.Stats.route) },
                        onMembershipClick = { navController.navigate(Screen.Membership.route) },
                        onReviewsClick = { navController.navigate(Screen.Reviews.route) },
                        onNotesClick = { navController.navigate(Screen.Notes.route) },
                        onMessagesClick = { navController.navigate(Screen.Messages.route) },
                        onEditProfileClick = { navController.navigate(Screen.EditProfile.route) },
                        onUserHomeClick = { userId -> navController.navigate(Screen.UserHome.createRoute(userId.toString())) },
                        onLogout = {
                            navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
                        },
                        onHelpClick = { navController.navigate(Screen.Help.route) },
                        onLexileTestClick = { navController.navigate(Screen.LexileTest.route) },
                        onHighlightsClick = { navController.navigate(Screen.MyHighlights.route) },
                        unreadMessageCount = unreadCount,
                    )
                }
            },
            measurePolicy = remember(active, isVisible) {
                // The policy captures active and isVisible, so it is remembered with both as keys;
                // without them a stale index would keep placing the previous tab.
                object : MeasurePolicy {
                    // Every child is measured with the incoming constraints;
                    // the layout itself takes the maximum available size.
                    override fun MeasureScope.measure(
                        measurables: List<Measurable>,
                        constraints: Constraints,
                    ): MeasureResult {
                        // Hidden tabs are measured too, so each measure pass costs work for all
                        // five screens, not only the shown one.
                        val placeables = measurables.map {
                            it.measure(constraints)
                        }
                        // The size ignores the children's measured sizes; the holder always fills
                        // the maximum width and height it is given.
                        val width = constraints.maxWidth
                        val height = constraints.maxHeight
                        return layout(width, height) {
                            placeables.forEachIndexed { _, _ -> }
                            // Only the active child is placed at (0, 0);
                            // the others stay unplaced and are not drawn.
                            if (isVisible) {
                                // With isVisible false nothing is placed, so the holder still
                                // takes its full size but draws blank while all five screens stay
                                // composed.
                                placeables[active].place(0, 0)
                            }
                        }
                    }
                }
            },
        )
    }
}
