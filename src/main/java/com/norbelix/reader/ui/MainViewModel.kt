/*
 * Holds app-wide state for the main UI. A single coroutine started in init first reads consent and
 * the login flag and publishes the start route. It then runs, in order, review-mode setup, message
 * sync, upload scheduling, a book sync when logged in, and the update check. Files opened from
 * outside the app arrive in two unbounded channels, filled by the enqueue methods and by
 * drainPreInitPendingUri, and are read out as flows. unreadTotal follows the stored user id and
 * recomputes whenever that user's sessions change.
 */
package com.norbelix.reader.ui

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.SessionDao
import com.norbelix.reader.data.repository.AppUpdateState
import com.norbelix.reader.data.repository.AppVersionCheckManager
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.data.repository.LexileRepository
import com.norbelix.reader.data.repository.ReviewModeManager
import com.norbelix.reader.startup.MessageSyncBootstrap
import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.util.PrivacyManager
import com.norbelix.reader.work.CloudUploadScheduler
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 应用全局状态：启动目的地、隐私协议、应用更新、外部打开的文件、未读总数；
 * 并在启动时拉起消息同步、云端上传调度、审核模式与版本检查。
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val preferencesDataStore: PreferencesDataStore,
    private val bookRepository: BookRepository,
    private val sessionDao: SessionDao,
    private val reviewModeManager: ReviewModeManager,
    private val privacyManager: PrivacyManager,
    private val messageSyncBootstrap: MessageSyncBootstrap,
    private val lexileRepository: LexileRepository,
    private val cloudUploadScheduler: CloudUploadScheduler,
    private val appVersionCheckManager: AppVersionCheckManager
) : ViewModel() {

    /** The dark mode chosen in the settings, applied to the app's theme. */
    val isDarkMode = preferencesDataStore.isDarkMode

    /** The stored login state, followed by MainScreen while the app runs. */
    val isLoggedIn = preferencesDataStore.isLoggedIn

    /** null 直到读出登录态：未登录 → 登录页，已登录 → 书库。 */
    private val _startDestination = MutableStateFlow<String?>(null)
    val startDestination: StateFlow<String?> = _startDestination.asStateFlow()

    /** null 直到读出同意状态。 */
    private val _needsAgreement = MutableStateFlow<Boolean?>(null)
    val needsAgreement: StateFlow<Boolean?> = _needsAgreement.asStateFlow()

    val appUpdateState: StateFlow<AppUpdateState?> = appVersionCheckManager.updateState

    /**
     * With UNLIMITED capacity, URIs queued before anyone collects are kept until they are read
     * rather than dropped.
     */
    private val pendingEpub = Channel<Uri>(Channel.UNLIMITED)
    private val pendingPdf = Channel<Uri>(Channel.UNLIMITED)
    /**
     * receiveAsFlow hands each URI to exactly one collector, so several collectors would split the
     * items instead of each seeing all of them.
     */
    val pendingEpubUri: Flow<Uri> = pendingEpub.receiveAsFlow()
    val pendingPdfUri: Flow<Uri> = pendingPdf.receiveAsFlow()

    /** 当前用户所有会话（通知与私信）的未读数之和。 */
    @OptIn(ExperimentalCoroutinesApi::class)
    val unreadTotal: StateFlow<Int> = preferencesDataStore.getUserId()
        .flatMapLatest { id ->
            val userId = id?.toLongOrNull() ?: return@flatMapLatest flowOf(0)
            // For example, sessions with unread counts 3, 0 and 5 sum to 8.
            sessionDao.observeByUserId(userId).map { sessions -> sessions.sumOf { it.unreadCount } }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    init {
        viewModelScope.launch {
            // Consent is read before the login flag, so needsAgreement is set before
            // startDestination leaves null.
            _needsAgreement.value = !privacyManager.isAgreed()
            // A null result from the synchronous read counts as logged out.
            val loggedIn = preferencesDataStore.isLoggedInSync() == true
            _startDestination.value = if (loggedIn) Screen.Library.route else Screen.Login.route
            // The calls from here on run one after another in this coroutine. Each call returns
            // before the next starts, and an exception skips every call after it.
            reviewModeManager.initialize()
            messageSyncBootstrap.start(appContext)
            cloudUploadScheduler.schedule()
            // The network book sync is attempted only when the stored login flag was true at
            // startup.
            if (loggedIn) bookRepository.syncBooksFromNetworkIfNeeded()
            appVersionCheckManager.autoCheck()
        }
    }

    fun markAgreementAccepted() {
        // needsAgreement is set to false directly rather than by reading privacyManager again.
        privacyManager.setAgreed()
        _needsAgreement.value = false
    }

    fun skipCurrentUpdate(versionCode: Int) {
        // This runs in viewModelScope, so a skip that is still pending when the ViewModel is
        // cleared gets cancelled.
        viewModelScope.launch { appVersionCheckManager.skip(versionCode) }
    }

    fun enqueuePendingEpubUri(uri: Uri) {
        // The trySend result is ignored. On an unbounded channel it can fail only after the
        // channel is closed.
        pendingEpub.trySend(uri)
    }

    fun enqueuePendingPdfUri(uri: Uri) {
        pendingPdf.trySend(uri)
    }

    /** 冷启动时 Activity 先于 ViewModel 收到的文件，经两个桥暂存，这里取出。 */
    suspend fun drainPreInitPendingUri() {
        // Bridged URIs join the same channels as enqueued ones, so collectors treat both sources
        // alike. send does not wait for room because the channels are unbounded.
        ExternalEpubIntentBridge.consumeIfAny()?.let { pendingEpub.send(it) }
        ExternalPdfIntentBridge.consumeIfAny()?.let { pendingPdf.send(it) }
    }
}
