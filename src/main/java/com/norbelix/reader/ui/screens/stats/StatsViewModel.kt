/*
 * Loads the stored user's reading statistics and exposes them as a StatsUiState flow for the
 * screen to observe. loadStats reads the user id from preferences, fetches stats for that id
 * through the user API, and moves the single state holder from Loading to Success or Error.
 */
package com.norbelix.reader.ui.screens.stats

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class StatsViewModel @Inject constructor(
    private val userApi: UserApi,
    private val preferencesDataStore: PreferencesDataStore,
) : ViewModel() {
    /**
     * Starts as Loading, so observers see a progress state before loadStats first runs.
     */
    private val _uiState = MutableStateFlow<StatsUiState>(StatsUiState.Loading)
    val uiState: StateFlow<StatsUiState> = _uiState.asStateFlow()

    fun loadStats() {
        viewModelScope.launch {
            _uiState.value = StatsUiState.Loading
            try {
                // Without a stored user id there is nothing to load
                val userId = preferencesDataStore.getUserId().first() ?: return@launch
                val result = userApi.getUserStats(userId)
                // A result only counts as success when it is ok and carries data; otherwise the
                // API's error text is shown, or a fixed fallback message.
                if (result.isOk && result.data != null) {
                    _uiState.value = StatsUiState.Success(result.data)
                } else {
                    _uiState.value = StatsUiState.Error(result.error ?: "加载失败")
                }
            } catch (e: Exception) {
                _uiState.value = StatsUiState.Error(e.message ?: "加载失败")
            }
        }
    }
}
