/*
 * Drives a single note-detail screen. The note id comes from the navigation arguments, and init
 * starts a user-id load and a detail fetch; a successful fetch then chains a replies fetch that
 * patches the list into the Success state. Each action (like, unlike, reply, delete reply, block,
 * delete) runs in its own viewModelScope coroutine against the comment API or the block
 * repository, and reports back through separate StateFlows the screen observes. Replies, like and
 * reply-count updates are applied only while the state is Success and are dropped otherwise;
 * one-shot messages stay set until the screen calls the matching dismiss or clear method.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.SentenceCommentApi
import com.norbelix.reader.data.api.SentenceCommentRecord
import com.norbelix.reader.data.api.SentenceCommentReplyRequest
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.isContentViolation
import com.norbelix.reader.data.repository.TopicBlockRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 笔记详情 ViewModel。
 */
@HiltViewModel
class NoteDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val sentenceCommentApi: SentenceCommentApi,
    private val topicBlockRepository: TopicBlockRepository,
    private val preferencesDataStore: PreferencesDataStore
) : ViewModel() {

    /**
     * A missing or non-numeric "commentId" falls back to -1, which loadCommentDetail turns into an
     * Error state without calling the API.
     */
    private val commentId: Long = savedStateHandle.get<String>("commentId")?.toLongOrNull() ?: -1L

    /** 当前登录用户 ID，用于判断是否是笔记主人 */
    private var currentUserId: Long = -1L

    /**
     * Starts as Loading; loadCommentDetail moves it to Success or Error, and setInitialComment can
     * set Success directly.
     */
    private val _uiState = MutableStateFlow<NoteDetailUiState>(NoteDetailUiState.Loading)
    val uiState: StateFlow<NoteDetailUiState> = _uiState.asStateFlow()

    private val _replyInput = MutableStateFlow("")
    val replyInput: StateFlow<String> = _replyInput.asStateFlow()

    private val _contentViolationMessage = MutableStateFlow<String?>(null)
    val contentViolationMessage: StateFlow<String?> = _contentViolationMessage.asStateFlow()

    /** 网络错误提示 */
    private val _networkErrorMessage = MutableStateFlow<String?>(null)
    val networkErrorMessage: StateFlow<String?> = _networkErrorMessage.asStateFlow()

    /** 删除成功事件 */
    private val _shouldNavigateBack = MutableStateFlow(false)
    val shouldNavigateBack: StateFlow<Boolean> = _shouldNavigateBack.asStateFlow()

    /** 屏蔽/删除操作结果消息 */
    private val _blockMessage = MutableStateFlow<String?>(null)
    val blockMessage: StateFlow<String?> = _blockMessage.asStateFlow()

    /** 当前用户 ID（对外暴露） */
    private val _currentUserIdState = MutableStateFlow(-1L)
    val currentUserIdState: StateFlow<Long> = _currentUserIdState.asStateFlow()

    init {
        // Both loads are launched as separate coroutines; isOwner in the detail result compares
        // against whatever currentUserId holds when the fetch returns.
        loadCurrentUserId()
        loadCommentDetail()
    }

    /**
     * Clearing to null matters because StateFlow skips equal values, so an identical message set
     * again without clearing would not reach the screen.
     */
    fun dismissContentViolation() { _contentViolationMessage.value = null }
    fun dismissNetworkError() { _networkErrorMessage.value = null }

    private fun loadCurrentUserId() {
        viewModelScope.launch {
            val id = preferencesDataStore.getUserIdSync()
            // A null or non-numeric stored id maps to -1, the same value as "not loaded", and is
            // mirrored to the public flow.
            currentUserId = id?.toLongOrNull() ?: -1L
            _currentUserIdState.value = currentUserId
        }
    }

    /**
     * Public so the screen can retry; each run resets to Loading, builds Success with an empty
     * reply list, then launches loadReplies to fill it.
     */
    fun loadCommentDetail() {
        if (commentId < 0) {
            _uiState.value = NoteDetailUiState.Error("Invalid comment ID")
            return
        }
        viewModelScope.launch {
            _uiState.value = NoteDetailUiState.Loading
            try {
                val result = sentenceCommentApi.getById(commentId)
                // Both checks are needed because Success requires a non-null record.
                if (result.isSuccess && result.data != null) {
                    val comment = result.data!!
                    val isOwner = comment.userId == currentUserId
                    _uiState.value = NoteDetailUiState.Success(comment, emptyList(), isOwner = isOwner)
                    loadReplies()
                } else {
                    _uiState.value = NoteDetailUiState.Error(result.message ?: "加载失败")
                }
            } catch (e: Exception) {
                _uiState.value = NoteDetailUiState.Error(e.message ?: "加载失败")
            }
        }
    }

    /**
     * Shows an already-known record at once, keeping replies from an existing Success state so the
     * list does not blank out, then refreshes the replies.
     */
    fun setInitialComment(comment: SentenceCommentRecord) {
        val replies = (_uiState.value as? NoteDetailUiState.Success)?.replies ?: emptyList()
        val isOwner = comment.userId == currentUserId
        _uiState.value = NoteDetailUiState.Success(comment, replies = replies, isOwner = isOwner)
        loadReplies()
    }

    /**
     * Exceptions are swallowed and a non-success result leaves the list as is; a success with null
     * data clears it. The state is read after the fetch returns, so the replies go into whichever
     * Success state is current then.
     */
    private fun loadReplies() {
        viewModelScope.launch {
            try {
                val result = sentenceCommentApi.getReplies(commentId)
                if (result.isSuccess) {
                    val currentState = _uiState.value
                    if (currentState is NoteDetailUiState.Success) {
                        _uiState.value = currentState.copy(replies = result.data ?: emptyList())
                    }
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * On success the server's returned record replaces the comment, so the like count comes from
     * the server, while isLiked is set locally; failures leave the state unchanged.
     */
    fun likeComment() {
        viewModelScope.launch {
            try {
                val result = sentenceCommentApi.like(commentId)
                if (result.isSuccess) {
                    val currentState = _uiState.value
                    if (currentState is NoteDetailUiState.Success) {
                        _uiState.value = currentState.copy(comment = result.data!!, isLiked = true)
                    }
                }
            } catch (_: Exception) {}
        }
    }

    fun unlikeComment() {
        viewModelScope.launch {
            try {
                val result = sentenceCommentApi.unlike(commentId)
                if (result.isSuccess) {
                    val currentState = _uiState.value
                    if (currentState is NoteDetailUiState.Success) {
                        _uiState.value = currentState.copy(comment = result.data!!, isLiked = false)
                    }
                }
            } catch (_: Exception) {}
        }
    }

    fun updateReplyInput(text: String) { _replyInput.value = text }

    fun submitReply() {
        // Trimming means whitespace-only input sends nothing.
        val content = _replyInput.value.trim()
        if (content.isEmpty()) return
        viewModelScope.launch {
            try {
                val result = sentenceCommentApi.reply(commentId, SentenceCommentReplyRequest(content))
                // 检测内容违规
                if (result.isContentViolation()) {
                    _contentViolationMessage.value = result.message ?: "内容包含违规信息，请修改后重试"
                    return@launch
                }
                if (result.isSuccess) {
                    // The count is bumped locally rather than by refetching the note, e.g.
                    // replyCount 4 becomes 5 while loadReplies refreshes the list.
                    _replyInput.value = ""
                    loadReplies()
                    val currentState = _uiState.value
                    if (currentState is NoteDetailUiState.Success) {
                        _uiState.value = currentState.copy(
                            comment = currentState.comment.copy(
                                replyCount = currentState.comment.replyCount + 1
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // Any exception from the request lands here with this fixed message.
                _networkErrorMessage.value = "提交失败，请检查网络后重试"
            }
        }
    }

    fun deleteReply(replyId: Long) {
        viewModelScope.launch {
            try {
                // The list reloads and the count drops only when the server reports success.
                val result = sentenceCommentApi.deleteReply(replyId)
                if (result.code != 200) return@launch
                loadReplies()
                val currentState = _uiState.value
                if (currentState is NoteDetailUiState.Success) {
                    // coerceAtLeast(0) keeps the count from going negative, e.g. 0 stays 0 instead
                    // of becoming -1.
                    _uiState.value = currentState.copy(
                        comment = currentState.comment.copy(
                            replyCount = (currentState.comment.replyCount - 1).coerceAtLeast(0)
                        )
                    )
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * 屏蔽笔记。
     */
    fun blockNote() {
        viewModelScope.launch {
            try {
                // The return value is not inspected; finishing without an exception counts as
                // success, and uiState is left unchanged.
                topicBlockRepository.blockNoteSummary(commentId)
                _blockMessage.value = "已屏蔽该笔记"
            } catch (e: Exception) {
                _blockMessage.value = e.message ?: "屏蔽失败"
            }
        }
    }

    /**
     * 删除笔记。
     */
    fun deleteComment() {
        viewModelScope.launch {
            try {
                val result = sentenceCommentApi.delete(commentId)
                // delete carries no data, so success is judged by the code alone (isSuccess also
                // requires data).
                if (result.code == 200) {
                    // A one-way flag; nothing in this class sets it back to false.
                    _shouldNavigateBack.value = true
                } else {
                    // Delete failures share _blockMessage with block results, so one message flow
                    // and clearBlockMessage serve both actions.
                    _blockMessage.value = result.message ?: "删除失败"
                }
            } catch (e: Exception) {
                _blockMessage.value = e.message ?: "删除失败"
            }
        }
    }

    /**
     * As with the dismiss methods, resetting to null lets the same text be emitted again next
     * time.
     */
    fun clearBlockMessage() {
        _blockMessage.value = null
    }
}
