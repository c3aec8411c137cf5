/*
 * Loads the signed-in user's reviews into one StateFlow of Loading, Success or Error, and lets the
 * screen report, block or delete entries. Construction triggers the first load, and each later
 * loadReviews call resets the state to Loading before fetching again. Reporting and blocking
 * swallow failures and leave the state alone. deletePost edits the shown list only after the
 * backend accepts.
 */
package com.norbelix.reader.ui.screens.reviews

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.BlockUserRequest
import com.norbelix.reader.data.model.Post
import com.norbelix.reader.data.model.ReportRequest
import com.norbelix.reader.data.model.ReportTargetType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ReviewsViewModel @Inject constructor(
    private val userApi: UserApi,
    private val preferencesDataStore: PreferencesDataStore
) : ViewModel() {

    private val _uiState = MutableStateFlow<ReviewsUiState>(ReviewsUiState.Loading)
    val uiState: StateFlow<ReviewsUiState> = _uiState

    init {
        loadReviews()
    }

    fun loadReviews() {
        viewModelScope.launch {
            try {
                _uiState.value = ReviewsUiState.Loading
                val userId = preferencesDataStore.getUserIdSync()
                // Without a stored user id no request is sent and the screen gets an error.
                if (userId == null) {
                    _uiState.value = ReviewsUiState.Error("未登录")
                    return@launch
                }

                val response = userApi.getMyReviews(userId)

                if (response.isSuccess) {
                    // A success whose data is null still shows as an empty list.
                    _uiState.value = ReviewsUiState.Success(
                        reviews = response.data ?: emptyList()
                    )
                } else {
                    _uiState.value = ReviewsUiState.Error(
                        response.message ?: "加载失败"
                    )
                }
            } catch (e: Exception) {
                // Thrown failures also replace Loading with an error, using the exception message
                // when there is one.
                _uiState.value = ReviewsUiState.Error(e.message ?: "网络错误")
            }
        }
    }

    /** 举报书评（固定原因 SPAM），失败时静默 */
    fun reportPost(post: Post) {
        viewModelScope.launch {
            try {
                userApi.submitReport(ReportRequest(ReportTargetType.POST.value, post.id, post.authorId, "SPAM"))
            } catch (_: Exception) { }
        }
    }

    /** 屏蔽书评作者，失败时静默 */
    fun blockAuthor(post: Post) {
        viewModelScope.launch {
            try {
                userApi.blockUser(BlockUserRequest(post.authorId))
            } catch (_: Exception) { }
        }
    }

    /** 删除书评；后端接受后从列表中移除 */
    fun deletePost(postId: Long) {
        viewModelScope.launch {
            try {
                val userId = preferencesDataStore.getUserIdSync() ?: return@launch
                val response = userApi.deletePost(postId, userId.toLong())
                // State is read after the response arrives, so the filter applies to the list as
                // it is now.
                val current = _uiState.value
                // Either success flag counts; if the screen is no longer in Success, nothing is
                // removed. Example: ids 1, 2, 3 with postId 2 leaves 1 and 3.
                if ((response.isOk || response.success == true) && current is ReviewsUiState.Success) {
                    _uiState.value = current.copy(reviews = current.reviews.filter { it.id != postId })
                }
            } catch (_: Exception) { }
        }
    }
}
