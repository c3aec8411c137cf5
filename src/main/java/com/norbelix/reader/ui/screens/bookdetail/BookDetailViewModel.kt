/*
 * Holds the book detail screen's state in one StateFlow that the UI observes, filled by network
 * calls run in viewModelScope. loadBook resets the state and fetches the book. Only if that
 * succeeds does it start three separate coroutines for shelf status, reviews and the user's
 * reading time, and each one merges its own fields into the current state with copy. addToShelf
 * needs the currentBookId set by loadBook. Failures of the book load and the shelf add appear in
 * error, while failed side loads leave the state as it was.
 */
package com.norbelix.reader.ui.screens.bookdetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.BookApi
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.ShelfRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class BookDetailViewModel @Inject constructor(
    private val bookApi: BookApi,
    private val userApi: UserApi,
    private val preferencesDataStore: PreferencesDataStore
) : ViewModel() {

    private val _uiState = MutableStateFlow(BookDetailUiState())
    val uiState: StateFlow<BookDetailUiState> = _uiState.asStateFlow()

    private var currentBookId: String? = null

    fun loadBook(bookId: String) {
        // A repeat call for the same id is skipped only once a book is loaded, so a repeat while
        // the first load is still running starts a second load.
        if (currentBookId == bookId && _uiState.value.book != null) return
        currentBookId = bookId
        viewModelScope.launch {
            // Replaces the whole state rather than copying it, so reviews, shelf flag, reading
            // time and error from a previously shown book are cleared.
            _uiState.value = BookDetailUiState(isLoading = true)
            try {
                // A non-numeric id makes toLong throw, and the catch below turns that into an
                // error message.
                val response = bookApi.getBookById(bookId.toLong())
                if (response.isSuccess && response.data != null) {
                    _uiState.value = _uiState.value.copy(
                        book = response.data,
                        isLoading = false
                    )
                    // After loading the book, check shelf status, load reviews, and reading time
                    checkShelfStatus(bookId)
                    // These calls launch their own coroutines and return at once, so results
                    // arrive in any order. Each one copies the state current when its response
                    // lands, changing only its own fields.
                    loadReviews(bookId)
                    loadMyReadingTime(bookId)
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = response.message ?: "加载失败"
                    )
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message ?: "加载失败"
                )
            }
        }
    }

    fun loadReviews(bookId: String) {
        viewModelScope.launch {
            try {
                // reviewsTotal is the size of the returned list, so it counts only the posts in
                // this response.
                val response = userApi.getPostsByBookId(bookId.toLong(), 3)
                if (response.isOk && response.data != null) {
                    _uiState.value = _uiState.value.copy(
                        reviews = response.data.posts,
                        reviewsTotal = response.data.posts.size
                    )
                }
            } catch (e: Exception) {
                // Silently fail for reviews
            }
        }
    }

    private fun loadMyReadingTime(bookId: String) {
        viewModelScope.launch {
            try {
                // With no stored user id, the coroutine ends and myReadingSeconds keeps its
                // current value.
                val userId = preferencesDataStore.getUserIdSync() ?: return@launch
                val response = userApi.getReadingProgress(userId, bookId.toLong())
                if (response.isSuccess) {
                    // A successful response with null data sets the reading time to 0 seconds.
                    _uiState.value = _uiState.value.copy(
                        myReadingSeconds = response.data?.readDuration ?: 0
                    )
                }
            } catch (e: Exception) {
                // Silently fail
            }
        }
    }

    /**
     * Fire-and-forget: the state never changes and any error is ignored.
     */
    fun incrementViewCount(bookId: String) {
        viewModelScope.launch {
            try {
                bookApi.incrementViewCount(bookId.toLong())
            } catch (e: Exception) {
                // Silently fail
            }
        }
    }

    private fun checkShelfStatus(bookId: String) {
        viewModelScope.launch {
            try {
                val userId = preferencesDataStore.getUserIdSync() ?: return@launch
                val response = userApi.getUserShelf(userId)
                if (response.isOk && response.data != null) {
                    // Sets false when no shelf entry's bookId matches the id parsed to Long.
                    val isOnShelf = response.data.any { it.bookId == bookId.toLong() }
                    _uiState.value = _uiState.value.copy(isOnShelf = isOnShelf)
                }
            } catch (e: Exception) {
                // Silently fail - default not on shelf
            }
        }
    }

    fun addToShelf() {
        val bookId = currentBookId ?: return
        // Blocks a new request once the book is on the shelf or while an add is still in progress.
        if (_uiState.value.isOnShelf || _uiState.value.isAddingToShelf) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isAddingToShelf = true)
            try {
                // With no user id, clears the in-progress flag and ends without setting an error.
                val userId = preferencesDataStore.getUserIdSync() ?: run {
                    _uiState.value = _uiState.value.copy(isAddingToShelf = false)
                    return@launch
                }
                val response = userApi.addBookToShelf(
                    ShelfRequest(
                        userId = userId.toLong(),
                        bookId = bookId.toLong()
                    )
                )
                // A failed response becomes an exception, so the catch is the one path that clears
                // isAddingToShelf and sets error.
                if (!response.isOk) throw Exception(response.message ?: "加入书架失败")
                // addToShelfSuccess is set to true here and nothing in this class resets it.
                _uiState.value = _uiState.value.copy(
                    isOnShelf = true,
                    isAddingToShelf = false,
                    addToShelfSuccess = true
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isAddingToShelf = false,
                    error = e.message ?: "加入书架失败"
                )
            }
        }
    }
}
