/*
 * Loads the signed-in user's VIP orders into a state flow that starts at Loading. The first load
 * runs on construction, and loadOrders can be called again to refresh. Each call resets the flow
 * to Loading, reads the stored user id, then queries the repository.
 */
package com.norbelix.reader.ui.screens.orderhistory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.repository.VipRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 订单历史对应 ViewModel
 */
@HiltViewModel
class OrderHistoryViewModel @Inject constructor(
    private val vipRepository: VipRepository,
    private val preferencesDataStore: PreferencesDataStore
) : ViewModel() {
    
    /**
     * Only this view model writes the mutable flow; observers get the read-only view.
     */
    private val _uiState = MutableStateFlow<OrderHistoryUiState>(OrderHistoryUiState.Loading)
    val uiState: StateFlow<OrderHistoryUiState> = _uiState
    
    init {
        loadOrders()
    }
    
    fun loadOrders() {
        viewModelScope.launch {
            try {
                _uiState.value = OrderHistoryUiState.Loading
                
                // A missing id and a non-numeric one such as "abc" both become null, so either
                // ends in the not-logged-in error without calling the repository.
                val userId = preferencesDataStore.getUserIdSync()?.toLongOrNull()
                if (userId == null) {
                    _uiState.value = OrderHistoryUiState.Error("用户未登录")
                    return@launch
                }
                
                vipRepository.getOrders(userId).fold(
                    onSuccess = { orders ->
                        _uiState.value = OrderHistoryUiState.Success(orders)
                    },
                    onFailure = { error ->
                        _uiState.value = OrderHistoryUiState.Error(error.message ?: "获取失败")
                    }
                )
            } catch (e: Exception) {
                // Exceptions thrown rather than returned as a failed Result end here, with
                // fallback text when the message is null.
                _uiState.value = OrderHistoryUiState.Error(e.message ?: "未知错误")
            }
        }
    }
}
