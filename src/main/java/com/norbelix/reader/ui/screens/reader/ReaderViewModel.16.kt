package com.norbelix.reader.ui.screens.reader

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.SentenceCommentApi
import com.norbelix.reader.data.api.SentenceCommentRecord
import com.norbelix.reader.data.api.SentenceCommentReplyRecord
import com.norbelix.reader.data.api.SentenceCommentReplyRequest
import com.norbelix.reader.data.model.isContentViolation
import com.norbelix.reader.util.TtsManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ReaderViewModel(
    private val ttsManager: TtsManager,
    private val sentenceCommentApi: SentenceCommentApi
) : ViewModel() {

    internal val _historyDialogState = MutableStateFlow<HistoryDialogState>(HistoryDialogState.Hidden)

    internal val _sentenceComments = MutableStateFlow<List<SentenceCommentRecord>>(emptyList())
    private val _commentReplies = MutableStateFlow<Map<Long, List<SentenceCommentReplyRecord>>>(emptyMap())
    private val _replyInput = MutableStateFlow("")
    private val _activeReplyCommentId = MutableStateFlow<Long?>(null)
    internal val _contentViolationMessage = MutableStateFlow<String?>(null)
    internal val _networkErrorMessage = MutableStateFlow<String?>(null)

    /**
     * 同步内存中的评论状态到弹窗
     */
    private fun updateCommentInState(updatedComment: SentenceCommentRecord) {
        val currentList = _sentenceComments.value.toMutableList()
        val index = currentList.indexOfFirst { it.id == updatedComment.id }
        
        // An unknown id leaves the list untouched, but the dialog below is still re-filtered from
        // it.
        if (index >= 0) {
            currentList[index] = updatedComment
            _sentenceComments.value = currentList
        }

        val currentDialogState = _historyDialogState.value
        if (currentDialogState is HistoryDialogState.Showing) {
            // The dialog shows only comments matching both the paragraph index and the exact
            // sentence text.
            val filteredComments = currentList.filter { 
                it.paragraphIndex == currentDialogState.paragraphIndex && 
                it.sentenceText == currentDialogState.sentence 
            }
            _historyDialogState.value = currentDialogState.copy(comments = filteredComments)
        }
    }

    fun loadReplies(commentId: Long) {
        viewModelScope.launch {
            try {
                val response = sentenceCommentApi.getReplies(commentId)
                if (response.isSuccess) {
                    // A new map is assigned instead of mutating the old one, so the StateFlow sees
                    // a changed value and emits.
                    val current = _commentReplies.value.toMutableMap()
                    // A null payload is stored as an empty list, so the comment still counts as
                    // loaded; a failed response keeps whatever was cached.
                    current[commentId] = response.data ?: emptyList()
                    _commentReplies.value = current
                }
            } catch (e: Exception) {
                android.util.Log.e("ReaderViewModel", ">>> 加载回复失败: ${e.message}", e)
            }
        }
    }

    fun submitReply(commentId: Long) {
        val content = _replyInput.value.trim()
        // Blank or whitespace-only input sends no request.
        if (content.isEmpty()) return

        viewModelScope.launch {
            try {
                val request = SentenceCommentReplyRequest(content = content)
                val response = sentenceCommentApi.reply(commentId, request)
                
                // 🟢 内容违规检查
                if (response.isContentViolation()) {
                    _contentViolationMessage.value = response.message ?: "内容包含违规信息，请修改后重试"
                    return@launch
                }
                
                if (response.isSuccess) {
                    _replyInput.value = ""
                    // loadReplies only launches its own coroutine, so the refreshed replies arrive
                    // after this method has already moved on.
                    loadReplies(commentId)
                    loadSentenceComments()
                    updateAnalyzedSentencesWithComments()
                    
                    val currentDialogState = _historyDialogState.value
                    if (currentDialogState is HistoryDialogState.Showing) {
                        val filteredComments = _sentenceComments.value.filter { 
                            it.paragraphIndex == currentDialogState.paragraphIndex && 
                            it.sentenceText == currentDialogState.sentence 
                        }
                        _historyDialogState.value = currentDialogState.copy(comments = filteredComments)
                    }
                }
            } catch (e: Exception) { 
                android.util.Log.e("ReaderViewModel", ">>> 提交回复失败: ${e.message}", e)
                _networkErrorMessage.value = "提交失败，请检查网络后重试"
            }
        }
    }

    fun deleteReply(replyId: Long, commentId: Long) {
        viewModelScope.launch {
            try {
                sentenceCommentApi.deleteReply(replyId)
                loadReplies(commentId)
                loadSentenceComments()
                updateAnalyzedSentencesWithComments()
                
                val currentDialogState = _historyDialogState.value
                if (currentDialogState is HistoryDialogState.Showing) {
                    val filteredComments = _sentenceComments.value.filter { 
                        it.paragraphIndex == currentDialogState.paragraphIndex && 
                        it.sentenceText == currentDialogState.sentence 
                    }
                    _historyDialogState.value = currentDialogState.copy(comments = filteredComments)
                }
            } catch (e: Exception) {
                android.util.Log.e("ReaderViewModel", ">>> 删除回复失败: ${e.message}", e)
            }
        }
    }

    fun updateReplyInput(text: String) { _replyInput.value = text }
    /**
     * Clearing the draft stops text typed for one comment from being sent as a reply to another.
     */
    fun setActiveReplyCommentId(id: Long?) { _activeReplyCommentId.value = id; _replyInput.value = "" }

    fun playWordAudio(word: String, accent: String) { viewModelScope.launch { ttsManager.speak(word) } }
}
