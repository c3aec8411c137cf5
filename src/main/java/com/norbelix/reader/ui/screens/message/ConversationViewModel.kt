/*
 * Holds the state of a two-person message thread in one StateFlow that every method replaces with
 * a copied value. loadConversation resolves the signed-in user's id, checks the block status
 * between the two users and fetches the messages. sendMessage reads the ids and block flag that
 * loadConversation stored, so it only works after a load has filled them. After a send succeeds,
 * the whole thread is loaded again.
 */
package com.norbelix.reader.ui.screens.message

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.User
import com.norbelix.reader.data.repository.ReportRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

@HiltViewModel
class ConversationViewModel @Inject constructor(
    private val userApi: UserApi,
    private val preferencesDataStore: PreferencesDataStore,
    private val reportRepository: ReportRepository,
    private val json: Json
) : ViewModel() {

    companion object {
        private const val TAG = "ConversationViewModel"
    }

    /**
     * Every update copies the current value and changes only the named fields, so other fields
     * keep their last value.
     */
    private val _uiState = MutableStateFlow(ConversationUiState())
    val uiState: StateFlow<ConversationUiState> = _uiState.asStateFlow()

    /**
     * 获取当前用户ID
     * 优先从独立的 user_id 键读取，降级从 user_info JSON 解析
     */
    private suspend fun getCurrentUserId(): Long? {
        // 优先读取独立的 user_id 键
        val userId = preferencesDataStore.userId.first()
        if (userId != null) {
            // The stored id is a string; a value that does not parse as a Long, such as "abc",
            // falls through to the JSON path instead of returning.
            userId.toLongOrNull()?.let { return it }
        }
        // 降级从 JSON 解析
        return try {
            val json = preferencesDataStore.userInfo.first()
            if (json != null) {
                // A malformed string or one that does not decode as a User is caught below and
                // yields null.
                this@ConversationViewModel.json.decodeFromString<User>(json).id
            } else {
                null
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse userInfo from JSON", e)
            null
        }
    }

    fun loadConversation(otherUserId: Long, otherUserName: String = "") {
        viewModelScope.launch {
            // The other user's id and name are stored before the login check, so they stay in
            // state even when loading stops early.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                otherUserId = otherUserId,
                otherUserName = otherUserName
            )
            val userId = getCurrentUserId()
            if (userId == null) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "请先登录"
                )
                return@launch
            }
            _uiState.value = _uiState.value.copy(currentUserId = userId)

            // 检查拉黑状态
            try {
                // A failed block check is only logged: isBlocked keeps its previous value and the
                // messages are still fetched.
                val blockStatus = reportRepository.checkBlockStatus(otherUserId)
                _uiState.value = _uiState.value.copy(
                    isBlocked = blockStatus.iBlockedThem || blockStatus.theyBlockedMe,
                    iBlockedThem = blockStatus.iBlockedThem
                )
            } catch (e: Exception) {
                Log.e(TAG, "检查拉黑状态失败", e)
            }

            try {
                val response = userApi.getConversation(otherUserId, userId)
                val data = response.data
                // A successful response with null data is treated as a failure and shows the
                // server message or the default text.
                if (response.isOk && data != null) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = null,
                        messages = data.sortedBy { it.createdAt }
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = response.message ?: "加载消息失败"
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "加载对话失败", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "加载消息失败: ${e.message}"
                )
            }
        }
    }

    fun sendMessage(content: String) {
        // The state is read once, before launching, so the checks below use the values current at
        // the time of the call.
        val state = _uiState.value
        val userId = state.currentUserId
        val otherUserId = state.otherUserId

        // 检查拉黑状态
        if (state.isBlocked) {
            _uiState.value = _uiState.value.copy(snackbarMessage = "已拉黑，无法发送消息")
            return
        }

        // A zero id in either field is rejected with a snackbar rather than sent to the server.
        if (userId == 0L || otherUserId == 0L) {
            _uiState.value = _uiState.value.copy(snackbarMessage = "用户信息无效")
            return
        }
        // Blank text returns without a snackbar, but only after the block and id checks, so a
        // blocked thread still reports the block.
        if (content.isBlank()) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSending = true)
            try {
                val response = userApi.sendMessage(
                    senderId = userId,
                    receiverId = otherUserId,
                    content = content
                )
                // Success here means code 200, unlike loadConversation, which checks isOk.
                if (response.code == 200) {
                    _uiState.value = _uiState.value.copy(isSending = false)
                    // The reload starts its own coroutine, sets isLoading again and also checks
                    // the block status again.
                    loadConversation(otherUserId, _uiState.value.otherUserName)
                } else {
                    Log.w(TAG, "发送消息失败: ${response.message}")
                    _uiState.value = _uiState.value.copy(
                        isSending = false,
                        snackbarMessage = response.message ?: "发送失败"
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "发送消息失败", e)
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    snackbarMessage = "发送失败: ${e.message}"
                )
            }
        }
    }

    fun clearSnackbar() {
        // Only snackbarMessage is cleared. error stays as it is.
        _uiState.value = _uiState.value.copy(snackbarMessage = null)
    }
}
