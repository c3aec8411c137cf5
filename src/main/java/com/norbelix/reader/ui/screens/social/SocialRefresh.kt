package com.norbelix.reader.ui.screens.social

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun refreshSocial(
    viewModel: SocialViewModel,
    isRefreshing: MutableState<Boolean>,
) {
    isRefreshing.value = true
    viewModel.refresh()
    // Keep the refresh indicator visible briefly
    delay(500)
    // Cleared only after refresh() returns and the 500 ms delay ends.
    isRefreshing.value = false
}
