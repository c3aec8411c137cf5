package com.norbelix.reader.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.norbelix.reader.startup.ReaderProgressLifecycleObserver
import com.norbelix.reader.ui.components.AgreementDialog
import com.norbelix.reader.ui.components.AppUpdateDialog
import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.reader.ReaderViewModel
import com.norbelix.reader.ui.theme.NorbeLixTheme
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 主 Activity。
 *
 * 使用 Jetpack Compose + Navigation Compose 构建应用的顶层导航图。
 * 通过 hiltViewModel 获取 MainViewModel 以读取应用全局状态（如启动目的地、用户协议状态等）。
 *
 * @property mainViewModel 主 ViewModel，在首次组合时写入，用于转发外部打开的文件
 */
@AndroidEntryPoint
class MainActivity : ComponentActivity() {
    private var mainViewModel: MainViewModel? = null

    /*
     * 当前阅读页 ViewModel，供音量键翻页使用；为空时不拦截音量键。
     */
    var readerViewModel: ReaderViewModel? = null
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
        val vm = mainViewModel
        if (vm != null) {
            vm.enqueuePendingEpubUri(uri)
        } else {
            ExternalEpubIntentBridge.publish(uri)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        ProcessLifecycleOwner.get().lifecycle.addObserver(readerProgressLifecycleObserver)

        // 隐藏底部虚拟导航栏（BOTTOM），保持状态栏和刘海/挖孔显示
        window.decorView.post {
            ViewCompat.getWindowInsetsController(window.decorView)?.apply {
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.navigationBars())
            }
        }
        // On a cold start this runs before setContent, so mainViewModel is still null and the URI
        // goes to the bridge instead of the ViewModel queue.
        handleEpubIntent(intent)

        setContent {
            NorbeLixTheme(dynamicColor = false) {
                val navController = rememberNavController()
                val vm = hiltViewModel<MainViewModel>()
                // 将 ViewModel 存入 Activity 字段，供外部文件转发使用
                if (mainViewModel == null) mainViewModel = vm

                val startDestination by vm.startDestination.collectAsStateWithLifecycle()
                val needsAgreement by vm.needsAgreement.collectAsStateWithLifecycle()

                Box(Modifier.fillMaxSize()) {
                    // Both flows stay null until loading finishes, and the splash screen shows
                    // until then.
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
                    val currentRoute = navBackStackEntry?.destination?.route
                    val isOnLoginScreen = currentRoute == Screen.Login.route

                    // The route is re-read on every back stack change. Opening the privacy or user
                    // agreement page hides the dialog, and it shows again on return to login while
                    // agreement is still needed.
                    if (needsAgreement == true && startDestination != null && isOnLoginScreen) {
                        Dialog(
                            onDismissRequest = { /* 用户必须做出选择，禁止返回键关闭 */ },
                            properties = DialogProperties(
                                dismissOnBackPress = false,
                                dismissOnClickOutside = false,
                                usePlatformDefaultWidth = false
                            )
                        ) {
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
                    val context = LocalContext.current
                    AppUpdateDialog(
                        state = appUpdateState,
                        onSkipToggle = { versionCode ->
                            vm.skipCurrentUpdate(versionCode)
                        },
                        onDownloadClick = { downloadUrl ->
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            context.startActivity(intent)
                        }
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest file rather than the
        // launch intent.
        setIntent(intent)
        handleEpubIntent(intent)
    }

    private fun handleEpubIntent(intent: Intent?) {
        if (intent == null || intent.action != Intent.ACTION_VIEW) return
        val uri = intent.data ?: return
        // 尝试持久化 URI 读取权限
        try {
            // This throws SecurityException when the grant is not persistable. The catch lets the
            // file still open on the temporary grant.
            contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } catch (_: SecurityException) {
            // 部分 URI 不支持持久化权限，忽略
        }
        // PDF 优先判定（部分分享源会同时给出模糊 MIME）
        if (isLikelyPdfUri(uri, intent.type)) {
            forwardExternalPdf(uri)
            return
        }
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
        // Locale.ROOT keeps lowercasing independent of the device language.
        val mime = declaredMime?.lowercase(Locale.ROOT)
        if (mime == "application/epub+zip" ||
            mime == "application/octet-stream" ||
            mime == "text/xml" ||
            mime == "application/xhtml+xml"
        ) {
            return true
        }
        // When the URI has no last path segment, the whole URI string is tested for the suffix
        // instead.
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
        // Any failure from getType is treated as "unknown", and the check falls back to the path
        // suffix.
        val resolvedMime = runCatching { contentResolver.getType(uri) }.getOrNull()?.lowercase(Locale.ROOT)
        if (resolvedMime == "application/pdf") return true
        return uri.lastPathSegment?.lowercase(Locale.ROOT)?.endsWith(".pdf")
            ?: uri.toString().lowercase(Locale.ROOT).endsWith(".pdf")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d("VolumeKey", "onKeyDown: keyCode=$keyCode repeatCount=${event?.repeatCount} hasReaderVm=${readerViewModel != null} volumeEnabled=${volumeKeyPagingEnabled.get()}")
        // Only the initial press turns a page; auto-repeat events from a held key are not consumed
        // here and fall through to super.
        if (readerViewModel != null && volumeKeyPagingEnabled.get() && event != null && event.repeatCount == 0) {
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

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Volume key releases are consumed whenever paging is active, whatever the repeat count,
        // so the release does not reach super.
        if (readerViewModel != null && volumeKeyPagingEnabled.get()) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP -> return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }
}
