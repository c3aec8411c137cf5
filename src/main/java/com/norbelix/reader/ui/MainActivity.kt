/*
 * Runs the app's single activity and its top-level Compose tree. It sends system "open with"
 * intents for PDF and EPUB files to MainViewModel, or to the bridge objects when the ViewModel is
 * not yet set. It also turns volume keys into page turns while a reader ViewModel is attached. The
 * content shows AnimatedSplashScreen until MainViewModel reports both the start destination and
 * the agreement state, and then shows MainScreen. MainScreen stacks the tab pages, a NavHost for
 * sub pages that turns transparent on tab routes, and the bottom bar. It switches to the Bookshelf
 * tab whenever an import URI arrives.
 */
package com.norbelix.reader.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.ExperimentalSharedTransitionApi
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.norbelix.reader.startup.ReaderProgressLifecycleObserver
import com.norbelix.reader.ui.components.AgreementDialog
import com.norbelix.reader.ui.components.AppUpdateDialog
import com.norbelix.reader.ui.components.BottomNavigationBar
import com.norbelix.reader.ui.components.TabContentHolder
import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.navigation.bottomNavItems
import com.norbelix.reader.ui.screens.reader.ReaderViewModel
import com.norbelix.reader.ui.theme.AcademicBlue
import com.norbelix.reader.ui.theme.NorbeLixTheme
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay

/**
 * 主 Activity。
 *
 * 使用 Jetpack Compose + Navigation Compose 构建应用的顶层导航图。
 * 通过 hiltViewModel 获取 MainViewModel 以读取应用全局状态（如启动目的地、用户协议状态等）。
 *
 * @property mainViewModel 主 ViewModel，在首次组合时写入，用于转发外部打开的文件
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /**
     * Null until the first composition of setContent, so onCreate's own call to handleEpubIntent
     * runs while this is still null. That includes each recreated instance, which starts with a
     * fresh null field, so it always goes through the bridge objects.
     */
    private var mainViewModel: MainViewModel? = null

    /*
     * 当前阅读页 ViewModel，供音量键翻页使用；为空时不拦截音量键。
     */
    var readerViewModel: ReaderViewModel? = null
    /**
     * Read on every volume key event; a key is taken over only while this is true and
     * readerViewModel is non-null.
     */
    var volumeKeyPagingEnabled = AtomicBoolean(false)

    /**
     * `ProcessLifecycleOwner` 级的阅读器进度持久化观察者（见 `ReaderProgressLifecycleObserver`）。
     *
     * 在 `onCreate` 中注册到 `ProcessLifecycleOwner.get().lifecycle`。
     */
    internal val readerProgressLifecycleObserver = ReaderProgressLifecycleObserver()

    /**
     * 将用户通过系统「打开方式」选中的 EPUB 交给启动期消费者。
     *
     * 优先写入 [MainViewModel] 的待打开队列；ViewModel 尚未就绪时经
     * [ExternalEpubIntentBridge] 发布。
     */
    private fun forwardExternalEpub(uri: Uri) {
        // Copy to a local so the null check and the call use the same reference.
        val vm = mainViewModel
        if (vm != null) {
            vm.enqueuePendingEpubUri(uri)
        } else {
            ExternalEpubIntentBridge.publish(uri)
        }
    }

    /**
     * Order matters: the launch intent is handled before setContent, so a file opened at cold
     * start is published to the bridge rather than to a ViewModel that does not exist yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // ProcessLifecycleOwner outlives this activity, so every onCreate adds the observer and
        // onDestroy removes it again.
        ProcessLifecycleOwner.get().lifecycle.addObserver(readerProgressLifecycleObserver)

        // 隐藏底部虚拟导航栏（BOTTOM），保持状态栏和刘海/挖孔显示
        window.decorView.post {
            // The post defers this to a later turn of the main looper; if no controller is
            // returned, the ?. skips the block and the navigation bar stays visible.
            ViewCompat.getWindowInsetsController(window.decorView)?.apply {
                // With this behavior a swipe from the edge shows the hidden bar only for a while,
                // instead of clearing the hidden state.
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.navigationBars())
            }
        }
        handleEpubIntent(intent)

        setContent {
            // Before the first emission the theme is light, because the collection starts from
            // false.
            val darkMode by hiltViewModel<MainViewModel>().isDarkMode.collectAsStateWithLifecycle(false)
            NorbeLixTheme(darkTheme = darkMode, dynamicColor = false) {
                val navController = rememberNavController()
                // This and the call above both resolve from the activity's ViewModelStore with the
                // default key, so they yield the same MainViewModel.
                val vm = hiltViewModel<MainViewModel>()
                // 将 ViewModel 存入 Activity 字段，供外部文件转发使用
                if (mainViewModel == null) mainViewModel = vm

                // Both flows must emit non-null before MainScreen is composed; only the fact that
                // needsAgreement has loaded matters there, not its value.
                val startDestination by vm.startDestination.collectAsStateWithLifecycle()
                val needsAgreement by vm.needsAgreement.collectAsStateWithLifecycle()

                Box(Modifier.fillMaxSize()) {
                    // The !! is needed because a delegated property cannot be smart-cast after the
                    // null check.
                    if (startDestination != null && needsAgreement != null) {
                        MainScreen(
                            navController = navController,
                            startDestination = startDestination!!,
                            activity = this@MainActivity
                        )
                    } else {
                        // 首次加载：展示渐变美化过渡画面
                        AnimatedSplashScreen()
                    }

                    // --- 用户协议弹窗（仅登录页弹出） ---
                    val navBackStackEntry by navController.currentBackStackEntryAsState()
                    // Until MainScreen's NavHost sets the graph, the route is null, so the
                    // agreement dialog cannot appear over the splash.
                    val currentRoute = navBackStackEntry?.destination?.route
                    val isOnLoginScreen = currentRoute == Screen.Login.route

                    // Navigating to a policy page leaves the login route, which hides the dialog;
                    // returning to login shows it again until it is accepted.
                    if (needsAgreement == true && startDestination != null && isOnLoginScreen) {
                        Dialog(
                            onDismissRequest = { /* 用户必须做出选择，禁止返回键关闭 */ },
                            properties = DialogProperties(
                                dismissOnBackPress = false,
                                dismissOnClickOutside = false,
                                usePlatformDefaultWidth = false
                            )
                        ) {
                            // Declining calls finishAffinity, which finishes this activity and
                            // those below it in the same task.
                            AgreementDialog(
                                onAgree = { vm.markAgreementAccepted() },
                                onDecline = { this@MainActivity.finishAffinity() },
                                onPrivacyPolicyClick = { navController.navigate(Screen.PrivacyPolicy.route) },
                                onUserAgreementClick = { navController.navigate(Screen.UserAgreement.route) }
                            )
                        }
                    }

                    // --- 应用内更新弹窗 ---
                    val appUpdateState by vm.appUpdateState.collectAsStateWithLifecycle()
                    // Read in composition because the download callback runs outside it and cannot
                    // access LocalContext.
                    val context = LocalContext.current
                    AppUpdateDialog(
                        state = appUpdateState,
                        onSkipToggle = { versionCode ->
                            vm.skipCurrentUpdate(versionCode)
                        },
                        onDownloadClick = { downloadUrl ->
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)).apply {
                                // The new-task flag lets the view intent open a browser or another
                                // handler in its own task.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            context.startActivity(intent)
                        }
                    )
                }
            }
        }
    }

    /**
     * The observer is removed before super so that it is gone by the time the activity's own
     * destruction runs.
     */
    override fun onDestroy() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(readerProgressLifecycleObserver)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this delivery instead of the launch intent.
        setIntent(intent)
        // By now the ViewModel is usually set, so a warm delivery goes straight to its queue.
        handleEpubIntent(intent)
    }

    private fun handleEpubIntent(intent: Intent?) {
        // Only view intents that carry a data URI are considered; any other intent is ignored
        // without error.
        if (intent == null || intent.action != Intent.ACTION_VIEW) return
        val uri = intent.data ?: return
        // 尝试持久化 URI 读取权限
        try {
            // Providers that do not offer a persistable grant throw SecurityException; the URI is
            // still forwarded with whatever temporary access the intent gave.
            contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } catch (_: SecurityException) {
            // 部分 URI 不支持持久化权限，忽略
        }
        // PDF 优先判定（部分分享源会同时给出模糊 MIME）
        if (isLikelyPdfUri(uri, intent.type)) {
            // PDF is tested first because isLikelyEpubUri accepts application/octet-stream. For
            // type octet-stream with path ".../doc.pdf", the path suffix makes this branch win.
            forwardExternalPdf(uri)
            return
        }
        // A URI that matches neither check is dropped.
        if (!isLikelyEpubUri(uri, intent.type)) return
        forwardExternalEpub(uri)
    }

    /**
     * 与 [forwardExternalEpub] 对等：将 PDF 推给启动期消费者。
     */
    private fun forwardExternalPdf(uri: Uri) {
        val vm = mainViewModel
        if (vm != null) {
            vm.enqueuePendingPdfUri(uri)
        } else {
            ExternalPdfIntentBridge.publish(uri)
        }
    }

    private fun isLikelyEpubUri(uri: Uri, declaredMime: String?): Boolean {
        val mime = declaredMime?.lowercase(Locale.ROOT)
        if (mime == "application/epub+zip" ||
            mime == "application/octet-stream" ||
            mime == "text/xml" ||
            mime == "application/xhtml+xml"
        ) {
            return true
        }
        return uri.lastPathSegment?.lowercase(Locale.ROOT)?.endsWith(".epub")
            ?: uri.toString().lowercase(Locale.ROOT).endsWith(".epub")
    }

    /**
     * 是否像 PDF：优先 [declaredMime]，其次 [ContentResolver.getType]，最后看路径后缀。
     * 失败时仍可能被误判为 EPUB（由调用方顺序保证 PDF 先判）。
     */
    private fun isLikelyPdfUri(uri: Uri, declaredMime: String?): Boolean {
        val mime = declaredMime?.lowercase(Locale.ROOT)
        if (mime == "application/pdf") return true
        // Any failure from the resolver counts as no MIME, so the check falls through to the path
        // suffix.
        val resolvedMime = runCatching { contentResolver.getType(uri) }.getOrNull()?.lowercase(Locale.ROOT)
        if (resolvedMime == "application/pdf") return true
        // With no last path segment, the suffix test uses the full URI string.
        return uri.lastPathSegment?.lowercase(Locale.ROOT)?.endsWith(".pdf")
            ?: uri.toString().lowercase(Locale.ROOT).endsWith(".pdf")
    }

    /**
     * Logs every key press, including non-volume keys and presses while paging is off.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d("VolumeKey", "onKeyDown: keyCode=$keyCode repeatCount=${event?.repeatCount} hasReaderVm=${readerViewModel != null} volumeEnabled=${volumeKeyPagingEnabled.get()}")
        // repeatCount == 0 makes holding a key turn exactly one page; auto-repeat events go to
        // super.
        if (readerViewModel != null && volumeKeyPagingEnabled.get() && event != null && event.repeatCount == 0) {
            // Volume down moves forward and volume up moves back; other keys go to super.
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    readerViewModel?.nextPage()
                    return true
                }
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    readerViewModel?.previousPage()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Consumes the matching key-up events so each taken-over press is handled as a whole; this
     * check does not test repeat count.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (readerViewModel != null && volumeKeyPagingEnabled.get()) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP -> return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }
}

/**
 * Duration in milliseconds shared by all four NavHost transitions.
 */
private const val TRANSITION_MS = 200

/**
 * 动画启动屏
 * 简洁品牌展示 + 平滑过渡到主页面
 */
@Composable
private fun AnimatedSplashScreen() {
    // Flips once, 1200 ms after the splash enters composition, and starts every exit animation
    // together.
    var startApp by remember { mutableStateOf(false) }

    // Logo 缩放动画
    val logoScale by animateFloatAsState(
        targetValue = if (startApp) 1.1f else 0.6f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
        label = "logo_scale"
    )

    // The logo is opaque while the brand shows and fades out over 300 ms once startApp flips. Its
    // scale starts at 0.6; the spring with damping 0.5 overshoots past 1.1 before it settles.
    val logoAlpha by animateFloatAsState(
        targetValue = if (startApp) 0f else 1f,
        animationSpec = tween(durationMillis = 300),
        label = "logo_alpha"
    )

    // The text fades out from 200 ms to 800 ms after the flip, so it is gone about 2000 ms after
    // entry, while the logo is gone after about 1500 ms.
    val textAlpha by animateFloatAsState(
        targetValue = if (startApp) 0f else 1f,
        animationSpec = tween(durationMillis = 600, delayMillis = 200),
        label = "text_alpha"
    )

    // Keyed on Unit, so this runs once per entry into composition and is cancelled when
    // MainActivity swaps the splash out. If the start destination arrives earlier, the splash is
    // removed before any exit animation.
    LaunchedEffect(Unit) {
        delay(1200) // 展示品牌 1.2 秒
        startApp = true
        delay(400) // 等待过渡动画完成
    }

    // The splash stays opaque until MainActivity replaces it, once the start destination is known;
    // the per-element animations run inside this Box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.Center
    ) {
        // The column is centered by the parent Box, so the logo, title, subtitle and spinner stay
        // centered as a group.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Logo
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .scale(logoScale)
                    .alpha(logoAlpha)
                    .clip(RoundedCornerShape(20.dp))
                    .background(AcademicBlue),
                contentAlignment = Alignment.Center
            ) {
                // A null contentDescription leaves the icon out of accessibility services.
                Icon(
                    Icons.AutoMirrored.Outlined.MenuBook,
                    null,
                    Modifier.size(40.dp),
                    tint = Color.White
                )
            }

            // Spacer heights set the fixed gaps between the logo, title, subtitle and spinner.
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

            // The subtitle draws at textAlpha * 0.7 with a colour alpha of 0.6, so before the fade
            // its effective opacity is 0.7 × 0.6 = 0.42.
            Spacer(Modifier.height(8.dp))

            // 副标题
            Text(
                "NorbeLix Reader",
                Modifier.alpha(textAlpha * 0.7f),
                color = AcademicBlue.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodySmall.copy(letterSpacing = 2.sp)
            )

            // The spinner keeps full opacity throughout; only the logo and text fade.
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
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun MainScreen(navController: androidx.navigation.NavHostController, startDestination: String, activity: MainActivity? = null) {
    // The selected tab goes through Screen.Saver, so it survives recreation. It starts on Library.
    var currentTab by rememberSaveable(stateSaver = Screen.Saver) { mutableStateOf<Screen>(Screen.Library) }
    // Called from inside the activity's content, outside the NavHost, so this is the
    // activity-scoped MainViewModel that MainActivity also holds.
    val mainViewModel: MainViewModel = hiltViewModel()

    // 从 Intent 接收到的待导入 Uri，临时持有，交给 TabContentHolder
    var pendingEpubUri by remember { mutableStateOf<Uri?>(null) }
    // Plain remember, unlike currentTab, so pending URIs are not restored after recreation. Under
    // mutableStateOf's default policy, assigning a URI equal to the current one is not a state
    // change.
    var pendingPdfUri by remember { mutableStateOf<Uri?>(null) }

    // 收集来自系统分享的 Uri：
    // 1. 先消化冷启动预缓冲
    // 2. 再监听后续投递
    LaunchedEffect(mainViewModel) {
        // Drains what arrived before the ViewModel existed before collecting new items. collect
        // never returns while this effect is active, which is why PDF collection runs in its own
        // effect.
        mainViewModel.drainPreInitPendingUri()
        // 后续投递路径
        mainViewModel.pendingEpubUri.collect { uri ->
            pendingEpubUri = uri
            // Each delivered URI switches the selected tab to Bookshelf, whichever tab was
            // showing.
            currentTab = Screen.Bookshelf
        }
    }
    // 收集 PDF 导入请求
    LaunchedEffect(mainViewModel) {
        mainViewModel.pendingPdfUri.collect { uri ->
            pendingPdfUri = uri
            // Same tab switch as for EPUB, so either kind of import lands on Bookshelf.
            currentTab = Screen.Bookshelf
        }
    }

    // Drives both the NavHost alpha and the bottom bar.
    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    // A null route is not among the tab routes, so this is false until the NavHost sets its graph;
    // in that state the NavHost is opaque and the bottom bar is hidden.
    val isOnTabPage = currentBackStackEntry?.destination?.route in bottomNavItems.map { it.route }
    // A session ended elsewhere (the server refusing the token refresh) returns to login, as the
    // logout button does; a fresh start is already on login and stays there.
    val loggedIn by mainViewModel.isLoggedIn.collectAsStateWithLifecycle(null)
    // Initial null does nothing, and only false triggers navigation. popUpTo(0) with inclusive
    // clears the whole back stack. Example: on Settings when loggedIn becomes false, the stack
    // becomes just Login.
    LaunchedEffect(loggedIn) {
        if (loggedIn == false && navController.currentDestination?.route != Screen.Login.route) {
            navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
        }
    }

    // SharedTransitionLayout 包裹整个 UI，使所有页面的 sharedElement 共享过渡
    SharedTransitionLayout {
        // Tab 页面 + NavHost + 底部导航
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // ========== Tab 页面（始终在底层） ==========
            TabContentHolder(
                currentTab = currentTab,
                sharedTransitionScope = this@SharedTransitionLayout,
                navController = navController,
                isVisible = isOnTabPage,
                primaryUri = pendingEpubUri,
                secondaryUri = pendingPdfUri,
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
                // The tab screens live in TabContentHolder beneath; these entries draw nothing and
                // take no touches, so the NavHost at alpha 0 leaves the tabs usable. They are
                // registered so a sub page can navigate back to a tab route.
                bottomNavItems.forEach { tab -> composable(tab.route) { } }

                // Each further route is registered through its wrapper in ui/ once its screen exists.
                composable(Screen.Login.route, content = LoginContent(navController).content)
                // Wrappers in this lambda form are constructed inside the composable lambda, so a
                // new instance is made each time that entry recomposes.
                composable(Screen.PrivacyPolicy.route) { with(PrivacyPolicyEntry(navController)) { invoke(it) } }
                composable(Screen.UserAgreement.route) { with(UserAgreementEntry(navController)) { invoke(it) } }
                composable(Screen.DictionarySearch.route) { with(WordSearchDestination(navController)) { Content(it) } }
                composable(Screen.DictionaryWordDetail.route) { with(WordDetailDestination(navController)) { Content(it) } }
                composable(Screen.VocabularyReview.route) { with(ReviewPracticeDestination(navController)) { Content(it) } }
                // With the content = form, the wrapper is built once while the graph builder runs
                // and captures the shared-transition scope at that point.
                composable(Screen.BookSearch.route, content = BookSearchContent(navController, this@SharedTransitionLayout).content)
                // bookId is typed as a string. The screen reads it from its own back stack entry.
                composable(
                    Screen.BookDetail.route,
                    arguments = listOf(navArgument("bookId") { type = NavType.StringType })
                ) { BookDetailDestination(navController, this@SharedTransitionLayout)(this, it) }
                // The reader is given the shared-transition scope, like book detail and book
                // search.
                composable(
                    Screen.Reader.route,
                    arguments = listOf(navArgument("bookId") { type = NavType.StringType })
                ) { with(ReaderRouteEntry(navController, this@SharedTransitionLayout)) { invoke(it) } }
                // bookId must be present here because the string argument is neither nullable nor
                // defaulted.
                composable(
                    Screen.BookReviews.route,
                    arguments = listOf(navArgument("bookId") { type = NavType.StringType }),
                    content = BookReviewsContent(navController).content
                )
                // In this call form, this passes the entry's animated content scope and it passes
                // the back stack entry.
                composable(Screen.Reviews.route) { ReviewsRoute(navController)(this, it) }
                composable(Screen.Stats.route) { StatsDestination(navController)(this, it) }
                composable(Screen.LexileTest.route) { LexileTestDestination(navController)(this, it) }
                composable(Screen.Messages.route) { with(MessagesDestination(navController)) { Content(it) } }
                // userId is a LongType here, so the route value must parse as a long.
                composable(
                    Screen.Conversation.route,
                    arguments = listOf(navArgument("userId") { type = NavType.LongType })
                ) { ConversationDestination(navController)(this, it) }
                composable(Screen.Membership.route) { MembershipDestination(navController)(this, it) }
                composable(Screen.MemberAgreement.route) { MemberAgreementDestination(navController)(this, it) }
                composable(Screen.OrderHistory.route) { OrderHistoryRoute(navController)(this, it) }
                composable(Screen.Settings.route) { SettingsRoute(navController)(this, it) }
                composable(Screen.Blacklist.route) { BlacklistRoute(navController)(this, it) }
                composable(Screen.TopicBlock.route) { TopicBlockRoute(navController)(this, it) }
                composable(Screen.SettingsSecurity.route) { with(SettingsSecurityDestination(navController)) { Content(it) } }
                composable(Screen.SettingsPasswordPreview.route) { with(SettingsPasswordPreviewDestination(navController)) { Content(it) } }
                composable(Screen.SettingsPhonePreview.route) { with(SettingsPhonePreviewDestination(navController)) { Content(it) } }
                composable(Screen.SettingsEmailPreview.route) { SettingsEmailDestination(navController)(this, it) }
                composable(Screen.SettingsPassword.route) { SettingsPasswordDestination(navController)(this, it) }
                composable(Screen.SettingsPhone.route) { SettingsPhoneDestination(navController)(this, it) }
                composable(Screen.SettingsEmail.route) { BindEmailDestination(navController)(this, it) }
                composable(Screen.SettingsDelete.route) { DeleteAccountDestination(navController)(this, it) }
                composable(Screen.SettingsPreferences.route) { with(ReadingPreferencesEntry(navController)) { invoke(it) } }
                composable(Screen.Help.route) { with(HelpCenterEntry(navController)) { invoke(it) } }
                composable(Screen.Notifications.route) { with(NotificationsEntry(navController)) { invoke(it) } }
                composable(Screen.About.route) { with(AboutEntry(navController)) { invoke(it) } }
                composable(Screen.CheckUpdate.route) { with(CheckUpdateEntry(navController)) { invoke(it) } }
                composable(Screen.PostDetail.route, content = PostDetailContent(navController).content)
                // Both arguments are nullable with a null default, so the route can be opened with
                // neither, either or both.
                composable(
                    Screen.Compose.route,
                    arguments = listOf(
                        navArgument("bookId") { type = NavType.StringType; nullable = true; defaultValue = null },
                        navArgument("postId") { type = NavType.StringType; nullable = true; defaultValue = null }
                    )
                ) { MainScreenComposeRoute(navController)(this, it) }
                // With no type or default set, userId is treated as a nullable string.
                composable(
                    Screen.UserHome.route,
                    arguments = listOf(navArgument("userId") { nullable = true })
                ) { MainScreenUserHomeRoute(navController)(this, it) }
                // targetId and targetUserId are non-null longs, so both must be present in the
                // route and parse as long; targetType is a required string.
                composable(
                    Screen.Report.route,
                    arguments = listOf(
                        navArgument("targetType") { type = NavType.StringType },
                        navArgument("targetId") { type = NavType.LongType },
                        navArgument("targetUserId") { type = NavType.LongType }
                    )
                ) { ReportDestination(navController)(this, it) }
                // Entries from here on mix the call forms above; MyHighlights receives neither
                // scope nor back stack entry.
                composable(Screen.EditProfile.route) { MainScreenEditProfileRoute(navController)(this, it) }
                composable(Screen.BookHighlights.route) { MainScreenBookHighlightsRoute(navController, it) }
                composable(Screen.MyHighlights.route) { MainScreenMyHighlightsRoute(navController) }
                composable(Screen.NoteDetail.route) { MainScreenNoteDetailRoute(navController)(this, it) }
                composable(Screen.SentenceRecord.route) { MainScreenSentenceRecordRoute(navController)(this, it) }
                composable(Screen.Notes.route) { NotesRoute(navController)(this, it) }
            }

            // ========== 底部导航栏（在子页面上方，Tab 页时显示） ==========
            if (isOnTabPage) {
                // Selecting a tab only changes currentTab; it does not touch the navigation back
                // stack.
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
 * The outgoing page shifts left by a third of its width while fading. Example: at 1080 px width,
 * the new page enters from x = 1080 and the old one ends at −360, both within 200 ms.
 */
private fun defaultExitTransition(): ExitTransition =
    slideOutHorizontally(targetOffsetX = { -it / 3 }, animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing)) +
        fadeOut(animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing))

/**
 * On back, the revealed page comes from a third of its width on the left, mirroring the forward
 * exit.
 */
private fun defaultPopEnterTransition(): EnterTransition =
    slideInHorizontally(initialOffsetX = { -it / 3 }, animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing)) +
        fadeIn(animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing))

/**
 * The popped page leaves by its full width to the right, reversing defaultEnterTransition.
 */
private fun defaultPopExitTransition(): ExitTransition =
    slideOutHorizontally(targetOffsetX = { it }, animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing)) +
        fadeOut(animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing))
