/*
 * Keeps message sync in step with the stored login state for the life of the process. Each
 * login-state change binds the repository and socket, runs a full sync and fetches a socket token,
 * falling back to polling if that fails. Logging out tears all of that down and clears local
 * messages. Separately, each CONNECTED socket state and each newly available network triggers
 * another full sync. Every coroutine runs on one shared scope, and the login path's connect job is
 * kept in a field so logout can cancel it.
 */
package com.norbelix.reader.startup

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.util.Log
import com.norbelix.reader.data.api.MessageSyncApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.repository.MessageSyncRepository
import com.norbelix.reader.network.WebSocketClient
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * 消息同步的进程级引导器——订阅登录态变化，自动：
 * - 登录后：绑定 WebSocket、立即触发一次全量同步，再拉取 WS token 建连（失败时降级轮询）
 * - 登出后：解绑 WebSocket、停止轮询、清空本地消息
 * - 监听 ConnectivityManager：网络恢复时主动触发 sync/all 拉一次
 *
 * 调用 [start] 后在进程生命周期内常驻。
 */
@Singleton
class MessageSyncBootstrap @Inject constructor(
    private val preferencesDataStore: PreferencesDataStore,
    private val messageSyncRepository: MessageSyncRepository,
    private val webSocketClient: WebSocketClient,
    private val messageSyncApi: MessageSyncApi
) {
    /**
     * SupervisorJob keeps one failed child, such as a throwing sync, from cancelling the other
     * collectors on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var loggedInJob: Job? = null
    private var connectionJob: Job? = null
    /**
     * Launched on the outer scope rather than inside collectLatest, so it outlives the login block
     * and only onLogout cancels it.
     */
    private var wsConnectJob: Job? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    fun start(context: Context) {
        observeLoginState()
        observeConnectionState()
        registerNetworkCallback(context)
    }

    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private fun observeLoginState() {
        // Cancelling first means a repeated start replaces the collector instead of adding a
        // second one.
        loggedInJob?.cancel()
        // collectLatest cancels an unfinished onLogin or onLogout when the state flips, and
        // distinctUntilChanged skips repeated equal values.
        loggedInJob = scope.launch {
            preferencesDataStore.isLoggedIn
                .distinctUntilChanged()
                .collectLatest { loggedIn ->
                    if (loggedIn) {
                        onLogin()
                    } else {
                        onLogout()
                    }
                }
        }
    }

    private suspend fun onLogin() {
        // A missing or non-numeric user id, for example "abc", stops here before anything is
        // bound.
        val userId = preferencesDataStore.getUserIdSync()?.toLongOrNull() ?: return
        // 绑定 repository 到用户
        messageSyncRepository.setUserIdForTest(userId)
        // Binding comes before the sync and the token fetch, and the connect is launched on the
        // outer scope and tracked, so a later logout cancels it explicitly.
        messageSyncRepository.bindWebSocket(webSocketClient, userId)
        // 立即拉一次，补齐本地
        messageSyncRepository.triggerSyncAll()
        // 拉 WS token 并尝试建立连接；失败走轮询降级
        wsConnectJob = scope.launch { connectWebSocket() }
    }

    private suspend fun onLogout() {
        // Joining waits until the connect coroutine has really stopped, so it cannot start polling
        // after stopPolling below.
        wsConnectJob?.cancelAndJoin()
        wsConnectJob = null
        try {
            // A disconnect failure is swallowed so that unbinding, stopping polling and clearing
            // still run.
            webSocketClient.disconnect()
        } catch (_: Exception) { }
        messageSyncRepository.unbind()
        messageSyncRepository.stopPolling()
        messageSyncRepository.clearAllForUser()
    }

    private suspend fun connectWebSocket() {
        try {
            val resp = messageSyncApi.fetchWsToken()
            val token = resp.data?.token
            // A null or blank token counts as failure, so the client polls instead of connecting.
            if (!token.isNullOrBlank()) {
                webSocketClient.connect(token)
            } else {
                Log.w(TAG, "fetchWsToken failed msg=${resp.message}; fallback to polling")
                messageSyncRepository.startPolling()
            }
        } catch (e: CancellationException) {
            // A logout cancels the fetch; polling must not start for the logged-out user.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "fetchWsToken error", e)
            messageSyncRepository.startPolling()
        }
    }

    private fun observeConnectionState() {
        connectionJob?.cancel()
        connectionJob = scope.launch {
            // On each CONNECTED emission a full sync runs; a later state change cancels that sync
            // if it is still running.
            webSocketClient.connectionState.collectLatest { state ->
                when (state) {
                    WebSocketClient.ConnectionState.CONNECTED -> {
                        // WS 刚连上：主动拉一次自愈
                        messageSyncRepository.triggerSyncAll()
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun registerNetworkCallback(context: Context) {
        // If the service is missing or of another type, no callback is registered and network
        // recovery triggers no sync.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val req = NetworkRequest.Builder().build()
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.i(TAG, "network available, triggerSyncAll")
                // The work is moved onto the scope, so the callback does not wait on the sync.
                scope.launch { messageSyncRepository.triggerSyncAll() }
            }
        }
        try {
            cm.registerNetworkCallback(req, cb)
            // The callback is stored only once registration has succeeded.
            networkCallback = cb
        } catch (e: Exception) {
            Log.w(TAG, "registerNetworkCallback failed: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "MsgSyncBootstrap"
    }
}
