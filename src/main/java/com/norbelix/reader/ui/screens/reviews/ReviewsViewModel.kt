package com.norbelix.reader.ui.screens.reviews

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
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
                // Reset to Loading on every call, so a retry after an Error shows loading again.
                _uiState.value = ReviewsUiState.Loading
                val userId = preferencesDataStore.getUserIdSync()
                // A missing user id ends in Error without calling the API.
                if (userId == null) {
                    _uiState.value = ReviewsUiState.Error("未登录")
                    return@launch
                }

                val response = userApi.getMyReviews(userId)

                // A successful response with null data becomes an empty list, not an error.
                if (response.isSuccess) {
                    _uiState.value = ReviewsUiState.Success(
                        reviews = response.data ?: emptyList()
                    )
                } else {
                    _uiState.value = ReviewsUiState.Error(
                        response.message ?: "加载失败"
                    )
                }
            } catch (e: Exception) {
                // Any thrown exception ends in Error, with generic text when it has no message.
                _uiState.value = ReviewsUiState.Error(e.message ?: "网络错误")
            }
        }
    }
}
