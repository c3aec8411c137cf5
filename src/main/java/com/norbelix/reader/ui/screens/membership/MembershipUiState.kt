/*
 * Models the loading of membership data as one of three states; only Success carries VipInfo, and
 * only Error carries a message.
 */
package com.norbelix.reader.ui.screens.membership

import com.norbelix.reader.data.model.VipInfo

sealed class MembershipUiState {
    data object Loading : MembershipUiState()
    data class Success(val vipInfo: VipInfo) : MembershipUiState()
    data class Error(val message: String) : MembershipUiState()
}
