/*
 * Three screen states for order history: loading, a loaded list of VIP orders, or an error
 * message.
 */
package com.norbelix.reader.ui.screens.orderhistory

import com.norbelix.reader.data.model.VipOrder

sealed class OrderHistoryUiState {
    data object Loading : OrderHistoryUiState()
    data class Success(val orders: List<VipOrder>) : OrderHistoryUiState()
    data class Error(val message: String) : OrderHistoryUiState()
}
