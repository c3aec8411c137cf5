/*
 * Wraps the reader screen as a composable function of a book id, sending each of its navigation
 * callbacks through one NavHostController. The controller and both animation scopes are fixed in
 * the constructor, so only the id changes from call to call. The two scopes are passed unchanged
 * to ReaderScreen for its shared-element animation.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composable
import android.net.Uri
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.reader.ReaderScreen

@OptIn(ExperimentalSharedTransitionApi::class)
class ReaderDestination(
    private val navController: NavHostController,
    private val sharedScope: SharedTransitionScope,
    private val thisComposable: AnimatedContentScope,
) : @Composable (String) -> Unit {
    /**
     * Every callback except onBack pushes a route and leaves the reader underneath it, so pressing
     * back from the dictionary, a note or membership returns here.
     */
    @Composable
    override fun invoke(id: String) {
        // The word is URI-encoded before it is put into the {word} placeholder. Book detail
        // reuses this reader's id, and userId is converted with toString before building the
        // route.
        ReaderScreen(bookId = id, onBack = { navController.popBackStack() }, onDictionaryWord = { word -> navController.navigate(Screen.DictionaryWordDetail.route.replace("{word}", Uri.encode(word))) }, onNavigateToBookDetail = { navController.navigate(Screen.BookDetail.createRoute(id)) }, onNavigateToUserHome = { userId -> navController.navigate(Screen.UserHome.createRoute(userId.toString())) }, onNavigateToNoteDetail = { noteId -> navController.navigate(Screen.NoteDetail.createRoute(noteId)) }, onNavigateToSentenceRecord = { navController.navigate(Screen.SentenceRecord.route) }, onNavigateToMembership = { navController.navigate(Screen.Membership.route) }, sharedTransitionScope = sharedScope, animatedVisibilityScope = thisComposable)
    }
}
