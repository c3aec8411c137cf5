package com.norbelix.reader.ui

import android.net.Uri
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navArgument
import com.norbelix.reader.ui.components.BottomNavigationBar
import com.norbelix.reader.ui.components.TabContentHolder
import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.navigation.bottomNavItems
import com.norbelix.reader.ui.theme.AcademicBlue
import kotlinx.coroutines.delay

/**
 * One duration for all four NavHost transitions, so slide and fade on both sides of a navigation
 * start and end together.
 */
private const val TRANSITION_MS = 200

/**
 * 动画启动屏
 * 简洁品牌展示 + 平滑过渡到主页面
 */
@Composable
private fun AnimatedSplashScreen() {
    // Plain remember, not rememberSaveable, so an activity recreation builds this state again and
    // the 1.2 s wait starts over.
    var startApp by remember { mutableStateOf(false) }

    // Logo 缩放动画
    val logoScale by animateFloatAsState(
        targetValue = if (startApp) 1.1f else 0.6f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
        label = "logo_scale"
    )

    // The logo is drawn at 1 - logoAlpha, so it is invisible before startApp and fully opaque 300
    // ms after. Its scale starts at 0.6; the spring with damping 0.5 overshoots past 1.1 before it
    // settles.
    val logoAlpha by animateFloatAsState(
        targetValue = if (startApp) 0f else 1f,
        animationSpec = tween(durationMillis = 300),
        label = "logo_alpha"
    )

    // The text fades out only after startApp: a 200 ms delay, then 600 ms. The subtitle also
    // multiplies by 0.7 on top of a colour alpha of 0.6, so it peaks near 0.42.
    val textAlpha by animateFloatAsState(
        targetValue = if (startApp) 0f else 1f,
        animationSpec = tween(durationMillis = 600, delayMillis = 200),
        label = "text_alpha"
    )

    // Keyed on Unit, so this runs once per composition entry and is not restarted by the
    // recompositions that startApp causes.
    LaunchedEffect(Unit) {
        delay(1200) // 展示品牌 1.2 秒
        startApp = true
        // No state changes after this wait.
        delay(400) // 等待过渡动画完成
    }

    // The whole splash is opaque while startApp is false and is drawn at alpha 0 the moment it
    // flips. The per-element animations run inside this Box from then on.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .alpha(1f - if (startApp) 1f else 0f),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Logo
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .scale(logoScale)
                    .alpha(1f - logoAlpha)
                    .clip(RoundedCornerShape(20.dp))
                    .background(AcademicBlue),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.AutoMirrored.Outlined.MenuBook,
                    null,
                    Modifier.size(40.dp),
                    tint = Color.White
                )
            }

            Spacer(Modifier.height(20.dp))

            // App 名称
            Text(
                "耘书阅读",
                Modifier.alpha(textAlpha),
                color = AcademicBlue,
                style = MaterialTheme.typography.headlineSmall.copy(
                    fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif
                )
            )

            Spacer(Modifier.height(8.dp))

            // 副标题
            Text(
                "NorbeLix Reader",
                Modifier.alpha(textAlpha * 0.7f),
                color = AcademicBlue.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodySmall.copy(letterSpacing = 2.sp)
            )

            Spacer(Modifier.height(40.dp))

            // 底部加载指示
            CircularProgressIndicator(
                Modifier.size(24.dp), color = AcademicBlue, strokeWidth = 2.dp
            )
        }
    }
}

/**
 * 主屏幕 - 正式 Tab 架构
 * - 主 Tab 由 TabContentHolder 承载，底部导航切换
 * - 详情/阅读器等子页面用 NavGraph，正向进入 + 返回退出动画
 */
@Composable
fun MainScreen(navController: androidx.navigation.NavHostController, startDestination: String, activity: MainActivity? = null) {
    // The selected tab goes through Screen.saver, so it survives recreation. It starts on Library.
    var currentTab by rememberSaveable(stateSaver = Screen.saver) { mutableStateOf<Screen>(Screen.Library) }
    val mainViewModel: MainViewModel = hiltViewModel()

    // 从 Intent 接收到的待导入 Uri，临时持有，交给 TabContentHolder
    var pendingEpubUri by remember { mutableStateOf<Uri?>(null) }
    // Held with plain remember, so a pending Uri is lost on recreation. Nothing here resets it to
    // null; it keeps its value until the next emission.
    var pendingPdfUri by remember { mutableStateOf<Uri?>(null) }

    // 收集来自系统分享的 Uri：
    // 1. 先消化冷启动预缓冲
    // 2. 再监听后续投递
    LaunchedEffect(mainViewModel) {
        // This must run before the collect below. collect suspends until the flow completes, so
        // anything placed after it would not run while collection is active.
        mainViewModel.drainPreInitPendingUri()
        // 后续投递路径
        mainViewModel.pendingEpubUri.collect { uri ->
            pendingEpubUri = uri
            // Any incoming EPUB moves the user to the bookshelf tab, where TabContentHolder sees
            // the pending Uri.
            currentTab = Screen.Bookshelf
        }
    }
    // 收集 PDF 导入请求
    LaunchedEffect(mainViewModel) {
        // This is a separate coroutine from the EPUB one. Two collect calls in one effect would
        // leave the second waiting on the first, so PDFs would never be seen.
        mainViewModel.pendingPdfUri.collect { uri ->
            pendingPdfUri = uri
            currentTab = Screen.Bookshelf
        }
    }

    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    // This is true only when the current route is one of the bottom nav routes. With no back stack
    // entry the route is null, which is never in the list, so the NavHost is visible and the
    // bottom bar is hidden.
    val isOnTabPage = currentBackStackEntry?.destination?.route in bottomNavItems.map { it.route }

    // SharedTransitionLayout 包裹整个 UI，使所有页面的 sharedElement 共享过渡
    SharedTransitionLayout {
        // Tab 页面 + NavHost + 底部导航
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // ========== Tab 页面（始终在底层） ==========
            TabContentHolder(
                currentTab = currentTab,
                sharedTransitionScope = this@SharedTransitionLayout,
                rootNav = navController,
                isTabRouteActive = isOnTabPage,
                pendingEpubUri = pendingEpubUri,
                pendingPdfUri = pendingPdfUri,
                modifier = Modifier.fillMaxSize()
            )

            // ========== 子页面 NavHost（覆盖在 Tab 上方） ==========
            // Tab 页时透明（alpha=0），子页时显示内容，遮挡 Tab + 底部导航
            NavHost(
                navController = navController,
                startDestination = startDestination,
                modifier = Modifier.fillMaxSize().alpha(if (isOnTabPage) 0f else 1f),
                enterTransition = { defaultEnterTransition() },
                exitTransition = { defaultExitTransition() },
                popEnterTransition = { defaultPopEnterTransition() },
                popExitTransition = { defaultPopExitTransition() }
            ) {
                // ===== Tab 切换目标（子页面可通过导航回到这些 Tab） =====
                composable(Screen.Library.route) {
                    // The NavHost is drawn at alpha 0 on these routes, so the TabContentHolder
                    // layer beneath shows through. These screens are still composed here; alpha
                    // only affects drawing. They are registered so a sub page can navigate back to
                    // a tab route.
                    LibraryScreen()
                }
                composable(Screen.Bookshelf.route) {
                    BookshelfScreen()
                }
                composable(Screen.Social.route) {
                    SocialScreen()
                }
                composable(Screen.Vocabulary.route) {
                    VocabularyScreen()
                }
                composable(Screen.Profile.route) {
                    ProfileScreen()
                }

                // ===== 详情/阅读器路由（需传递 SharedTransitionScope） =====
                composable(Screen.BookSearch.route) {
                    // Search, detail and reader get the same SharedTransitionLayout scope as the
                    // tab layer, so their sharedElement keys can match elements on the tabs.
                    BookSearchScreen(navController = navController, sharedTransitionScope = this@SharedTransitionLayout)
                }
                // bookId is typed as a string. The screen reads it from its own back stack entry,
                // not from a parameter.
                composable(
                    Screen.BookDetail.route,
                    arguments = listOf(navArgument("bookId") { type = NavType.StringType })
                ) {
                    BookDetailScreen(navController = navController, sharedTransitionScope = this@SharedTransitionLayout)
                }
                composable(
                    Screen.Reader.route,
                    arguments = listOf(navArgument("bookId") { type = NavType.StringType })
                ) {
                    ReaderScreen(navController = navController, sharedTransitionScope = this@SharedTransitionLayout)
                }
                composable(
                    Screen.BookHighlights.route,
                    arguments = listOf(navArgument("bookId") { type = NavType.StringType })
                ) {
                    BookHighlightsScreen(navController = navController)
                }
                composable(Screen.MyHighlights.route) {
                    MyHighlightsScreen(navController = navController)
                }
                composable(
                    Screen.BookReviews.route,
                    arguments = listOf(navArgument("bookId") { type = NavType.StringType })
                ) {
                    BookReviewsScreen(navController = navController)
                }

                // ===== 认证页 =====
                composable(Screen.Login.route) {
                    LoginScreen(navController = navController)
                }

                // ===== 社交：动态详情/笔记详情 =====
                composable(Screen.PostDetail.route) {
                    PostDetailScreen(navController = navController)
                }
                composable(
                    Screen.NoteDetail.route,
                    arguments = listOf(navArgument("commentId") { type = NavType.StringType })
                ) {
                    NoteDetailScreen(navController = navController)
                }
                composable(Screen.SentenceRecord.route) {
                    SentenceRecordScreen(navController = navController)
                }
                composable(
                    Screen.Compose.route,
                    arguments = listOf(
                        navArgument("bookId") { type = NavType.StringType; nullable = true; defaultValue = null },
                        navArgument("postId") { type = NavType.StringType; nullable = true; defaultValue = null }
                    )
                ) {
                    // bookId and postId are both nullable with a null default, so this route can
                    // be opened with either, both or neither.
                    ComposeScreen(navController = navController)
                }
                composable(Screen.EditProfile.route) {
                    EditProfileScreen(navController = navController)
                }

                // ===== 用户主页 + 聊天 =====
                composable(
                    Screen.UserHome.route,
                    arguments = listOf(navArgument("userId") { nullable = true })
                ) {
                    UserHomeScreen(navController = navController)
                }
                composable(
                    Screen.Conversation.route,
                    arguments = listOf(navArgument("userId") { type = NavType.LongType })
                ) {
                    // userId is a LongType here, so the route value must parse as a long. On
                    // UserHome the same argument name is a nullable argument with no type set.
                    ConversationScreen(navController = navController)
                }

                // ===== 举报页 =====
                composable(
                    Screen.Report.route,
                    arguments = listOf(
                        navArgument("targetType") { type = NavType.StringType },
                        navArgument("targetId") { type = NavType.LongType },
                        navArgument("targetUserId") { type = NavType.LongType }
                    )
                ) {
                    // targetId and targetUserId must both parse as longs; targetType stays a
                    // string.
                    ReportScreen(navController = navController)
                }

                // ===== 个人中心详情 =====
                // 个人统计
                composable(Screen.Stats.route) {
                    StatsScreen(navController = navController)
                }

                // 阅读等级测定
                composable(Screen.LexileTest.route) {
                    LexileTestScreen(navController = navController)
                }

                // 会员中心
                composable(Screen.Membership.route) {
                    MembershipScreen(navController = navController)
                }

                // 会员协议
                composable(Screen.MemberAgreement.route) {
                    MemberAgreementScreen(navController = navController)
                }

                // 订单记录
                composable(Screen.OrderHistory.route) {
                    OrderHistoryScreen(navController = navController)
                }

                // 我的书评
                composable(Screen.Reviews.route) {
                    ReviewsScreen(navController = navController)
                }

                // 我的笔记
                composable(Screen.Notes.route) {
                    NotesScreen(navController = navController)
                }

                // 设置
                composable(Screen.Settings.route) {
                    SettingsScreen(navController = navController)
                }

                // 黑名单
                composable(Screen.Blacklist.route) {
                    BlacklistScreen(navController = navController)
                }

                // 话题屏蔽设置
                composable(Screen.TopicBlock.route) {
                    TopicBlockScreen(navController = navController)
                }

                // ===== 词典详情 =====
                // 词典搜索页
                composable(Screen.DictionarySearch.route) {
                    DictionarySearchScreen(navController = navController)
                }
                // 消息列表
                composable(Screen.Messages.route) {
                    MessagesScreen(navController = navController)
                }
                // 词汇复习
                composable(Screen.VocabularyReview.route) {
                    VocabularyReviewScreen(navController = navController)
                }
                // 单词详情
                composable(Screen.DictionaryWordDetail.route) {
                    DictionaryWordDetailScreen(navController = navController)
                }

                // ===== 设置子页面 =====
                composable(Screen.SettingsSecurity.route) { SettingsSecurityScreen(navController = navController) }
                composable(Screen.SettingsPasswordPreview.route) { SettingsPasswordPreviewScreen(navController = navController) }
                composable(Screen.SettingsPhonePreview.route) { SettingsPhonePreviewScreen(navController = navController) }
                composable(Screen.SettingsEmailPreview.route) { SettingsEmailPreviewScreen(navController = navController) }
                composable(Screen.SettingsPassword.route) { SettingsPasswordScreen(navController = navController) }
                composable(Screen.SettingsPhone.route) { SettingsPhoneScreen(navController = navController) }
                composable(Screen.SettingsEmail.route) { SettingsEmailScreen(navController = navController) }
                composable(Screen.SettingsDelete.route) { SettingsDeleteScreen(navController = navController) }
                composable(Screen.SettingsPreferences.route) { SettingsPreferencesScreen(navController = navController) }

                // ===== 通知/帮助/关于/协议 =====
                composable(Screen.Help.route) { HelpScreen(navController = navController) }
                composable(Screen.Notifications.route) { NotificationsScreen(navController = navController) }
                composable(Screen.About.route) { AboutScreen(navController = navController) }
                composable(Screen.CheckUpdate.route) { CheckUpdateScreen(navController = navController) }
                composable(Screen.PrivacyPolicy.route) { PrivacyPolicyScreen(navController = navController) }
                composable(Screen.UserAgreement.route) { UserAgreementScreen(navController = navController) }
            }

            // ========== 底部导航栏（在子页面上方，Tab 页时显示） ==========
            if (isOnTabPage) {
                // This is composed after the NavHost in the Box, so it draws above it. It only
                // exists on tab routes. Selecting a tab changes currentTab only; the nav back
                // stack is left as it is.
                BottomNavigationBar(
                    currentTab = currentTab,
                    onTabSelected = { currentTab = it },
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }
        }
    }
}

// ========== 默认滑动 + 淡入淡出动画 ==========
private fun defaultEnterTransition(): EnterTransition =
    slideInHorizontally(initialOffsetX = { it }, animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing)) +
        fadeIn(animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing))

/**
 * The outgoing page moves only a third of its width to the left while the new one slides in from
 * the full width on the right. At 1080 px wide, the new page starts at 1080 and the old one ends
 * at -360.
 */
private fun defaultExitTransition(): ExitTransition =
    slideOutHorizontally(targetOffsetX = { -it / 3 }, animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing)) +
        fadeOut(animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing))

/**
 * Pop reverses the push: the revealed page comes back from -width/3 and the closing page leaves to
 * +width.
 */
private fun defaultPopEnterTransition(): EnterTransition =
    slideInHorizontally(initialOffsetX = { -it / 3 }, animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing)) +
        fadeIn(animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing))

private fun defaultPopExitTransition(): ExitTransition =
    slideOutHorizontally(targetOffsetX = { it }, animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing)) +
        fadeOut(animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing))
