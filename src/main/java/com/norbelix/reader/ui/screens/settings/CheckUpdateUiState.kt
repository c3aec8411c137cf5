/*
 * Closed set of update-check states; only HasUpdate carries data, namely the version name,
 * optional update text and a download URL.
 */
package com.norbelix.reader.ui.screens.settings

sealed interface CheckUpdateUiState {
    data object Idle : CheckUpdateUiState
    data object Checking : CheckUpdateUiState
    data object NoUpdate : CheckUpdateUiState
    data class HasUpdate(
        val latestVersionName: String,
        val updateInfo: String?,
        val downloadUrl: String
    ) : CheckUpdateUiState
    data object Error : CheckUpdateUiState
}
