/*
 * Loads a book's reviews page by page and publishes them as BookReviewsUiState. The book id comes
 * from the saved navigation state, and the first page loads as soon as the view model is built.
 * loadMore appends further pages of 20, using the cursor left by the previous response. refresh
 * clears that cursor and repeats the first load. The cursor is mutable state shared by both
 * loaders, and loadMore only acts while a Success state is showing.
 */
package com.norbelix.reader.ui.screens.bookreviews

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.norbelix.reader.data.api.UserApi

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class BookReviewsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val userApi: UserApi
) : ViewModel() {

    /**
     * A missing id becomes an empty string, which loadReviews turns into an error state without
     * sending any request.
     */
    private val bookId: String = savedStateHandle.get<String>("bookId") ?: ""

    private val _uiState = MutableStateFlow<BookReviewsUiState>(BookReviewsUiState.Loading)
    val uiState: StateFlow<BookReviewsUiState> = _uiState.asStateFlow()

    /**
     * Null requests the first page; each successful response replaces it with that response's
     * nextCursor.
     */
    private var cursor: Long? = null

    init {
        loadReviews()
    }

    /** 加载书评列表（首次加载或刷新） */
    fun loadReviews() {
        if (bookId.isBlank()) {
            _uiState.value = BookReviewsUiState.Error("书籍ID无效")
            return
        }

        viewModelScope.launch {
            _uiState.value = BookReviewsUiState.Loading
            try {
                // A non-numeric id makes toLong throw, and the catch below reports that as an
                // Error state.
                val response = userApi.getPostsByBookId(bookId.toLong(), 20, null)
                if (response.isOk && response.data != null) {
                    val data = response.data!!
                    cursor = data.nextCursor
                    _uiState.value = BookReviewsUiState.Success(
                        reviews = data.posts,
                        hasMore = data.hasMore
                    )
                } else {
                    _uiState.value = BookReviewsUiState.Error(response.message ?: "加载失败")
                }
            } catch (e: Exception) {
                _uiState.value = BookReviewsUiState.Error(e.message ?: "网络错误")
            }
        }
    }

    /** 加载更多 */
    fun loadMore() {
        val currentState = _uiState.value as? BookReviewsUiState.Success ?: return
        // Requests run one at a time: extra calls are ignored while a page is loading or once the
        // server reports no more pages.
        if (!currentState.hasMore || currentState.isLoadingMore) return

        viewModelScope.launch {
            val loadingState = currentState.copy(isLoadingMore = true)
            _uiState.value = loadingState
            try {
                val response = userApi.getPostsByBookId(bookId.toLong(), 20, cursor)
                // This is an identity check. If a refresh or another update replaced the loading
                // state while the request ran, the stale page is dropped instead of being appended
                // to the newer list.
                if (_uiState.value !== loadingState) return@launch
                if (response.isOk && response.data != null) {
                    val data = response.data!!
                    cursor = data.nextCursor
                    // This is built from the snapshot taken before the request. Because the state
                    // has not changed since then, the result is the shown list with the new posts
                    // appended.
                    _uiState.value = currentState.copy(
                        reviews = currentState.reviews + data.posts,
                        hasMore = data.hasMore,
                        isLoadingMore = false
                    )
                } else {
                    _uiState.value = currentState.copy(isLoadingMore = false)
                }
            } catch (e: Exception) {
                if (_uiState.value !== loadingState) return@launch
                _uiState.value = currentState.copy(isLoadingMore = false)
            }
        }
    }

    /** 重置游标并重新加载 */
    fun refresh() {
        cursor = null
        loadReviews()
    }
}
