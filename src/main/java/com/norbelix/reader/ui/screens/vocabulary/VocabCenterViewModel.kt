/*
 * Builds the vocabulary center screen state from two sources: the logged-in user's cached word
 * list and remote plan, stats and history data. Two collectors on the user id flow start in init.
 * One switches the cache observation to the newest user and rebuilds the Success state on every
 * emission. The other resets per-user data and starts the remote loads and a sync once for each
 * distinct id. Remote results are kept in fields, so later cache emissions, which rebuild the
 * state from scratch, still carry them, and isSyncing is set before a sync and cleared from the
 * lambda passed to the repository.
 */
package com.norbelix.reader.ui.screens.vocabulary

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.entity.VocabularyCacheEntity
import com.norbelix.reader.data.model.DailyPlan
import com.norbelix.reader.data.model.StatsHistoryItem
import com.norbelix.reader.data.model.VocabStats
import com.norbelix.reader.data.repository.VocabularyRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

@HiltViewModel
class VocabCenterViewModel @Inject constructor(
    private val userApi: UserApi,
    private val preferencesDataStore: PreferencesDataStore,
    private val vocabularyRepository: VocabularyRepository
) : ViewModel() {

    companion object {
        private const val TAG = "VocabCenterViewModel"
    }

    /**
     * Starts as Loading and becomes Success on the first cache emission, or Error if the cache
     * flow throws.
     */
    private val _uiState = MutableStateFlow<VocabCenterUiState>(VocabCenterUiState.Loading)
    val uiState: StateFlow<VocabCenterUiState> = _uiState.asStateFlow()

    // Review history per day for the learning calendar
    private val _statsHistory = MutableStateFlow<List<StatsHistoryItem>>(emptyList())
    val statsHistory: StateFlow<List<StatsHistoryItem>> = _statsHistory.asStateFlow()

    /**
     * Written by both collectors; every load and sync method returns early while it is null.
     */
    private var currentUserId: Long? = null
    /**
     * A null or non-numeric id leaves this unchanged, so the same id arriving again afterwards
     * does not reload remote data.
     */
    private var lastSyncedUserId: Long? = null
    /**
     * Kept so updateVocabState can copy plan and stats into each rebuilt Success state; cleared
     * when the user changes.
     */
    private var dailyPlan: DailyPlan? = null
    private var stats: VocabStats? = null

    init {
        // Observe the cached vocabulary of whichever user is currently logged in
        viewModelScope.launch {
            preferencesDataStore.getUserId()
                .transformLatest { userId ->
                    val uid = userId?.toLongOrNull()
                    if (uid != null) {
                        currentUserId = uid
                        emitAll(
                            vocabularyRepository.getVocabularyFlow(uid)
                                .catch { e ->
                                    _uiState.value = VocabCenterUiState.Error(
                                        message = "加载失败: ${e.message}"
                                    )
                                }
                        )
                    } else {
                        // A missing id yields an empty list, which still produces a Success state
                        // with no words; currentUserId keeps its previous value.
                        emitAll(flowOf(emptyList<VocabularyCacheEntity>()))
                    }
                }
                .collect { cachedWords ->
                    updateVocabState(cachedWords)
                }
        }
        
        // Load remote data once per distinct user
        viewModelScope.launch {
            preferencesDataStore.getUserId().collect { userId ->
                val uid = userId?.toLongOrNull()
                // Remote loads run only when the parsed user id differs from the last one handled,
                // so repeated emissions of the same id do not refetch. They read currentUserId,
                // so it is set here too, whichever collector runs first.
                if (uid != null && uid != lastSyncedUserId) {
                    lastSyncedUserId = uid
                    currentUserId = uid
                    dailyPlan = null
                    stats = null
                    _statsHistory.value = emptyList()
                    // Only an existing Success state is cleared here; otherwise the next cache
                    // emission builds one from the fields nulled above.
                    val currentState = _uiState.value
                    if (currentState is VocabCenterUiState.Success) {
                        _uiState.value = currentState.copy(
                            dailyPlan = null,
                            stats = null,
                            continueDays = 0
                        )
                    }
                    // Each call launches its own coroutine, so these four run concurrently, and
                    // each reads currentUserId as just set.
                    loadDailyPlan()
                    loadStats()
                    loadStatsHistory()
                    triggerSync()
                }
            }
        }
    }

    private fun updateVocabState(cachedWords: List<VocabularyCacheEntity>) {
        val displayWords = cachedWords.map { word ->
            vocabularyRepository.mapToDisplayModel(word)
        }
        
        // For example, a word with mastery level 2 and memory strength 7 counts as mastered.
        val masteredCount = displayWords.count { it.masteryLevel == 4 || it.memoryStrength >= 7 }
        // ISO_DATE on a LocalDate gives a yyyy-MM-dd string, so a word counts as reviewed today
        // only when lastReviewAt begins with the local date in that form; a null lastReviewAt
        // never counts.
        val todayStr = LocalDate.now().format(DateTimeFormatter.ISO_DATE)
        val todayReviewedCount = displayWords.count { word ->
            word.lastReviewAt?.startsWith(todayStr) == true
        }
        
        // The isSyncing flag, plan and stats are carried over, so cache updates during a sync do
        // not clear them.
        val currentState = _uiState.value
        val isSyncing = when (currentState) {
            is VocabCenterUiState.Success -> currentState.isSyncing
            else -> false
        }
        // continueDays falls back to 0 until stats have loaded.
        _uiState.value = VocabCenterUiState.Success(
            words = displayWords,
            masteredCount = masteredCount,
            todayReviewCount = todayReviewedCount,
            continueDays = stats?.continueDays ?: 0,
            dailyPlan = dailyPlan,
            stats = stats,
            isSyncing = isSyncing
        )
    }

    /**
     * An unsuccessful response or null data is ignored, and exceptions are only logged, so the
     * screen never enters Error from here.
     */
    fun loadDailyPlan() {
        val uid = currentUserId ?: return
        viewModelScope.launch {
            try {
                // The numeric id is sent as its decimal string.
                val response = userApi.getDailyPlan(uid.toString())
                if (response.isSuccess && response.data != null) {
                    dailyPlan = response.data
                    val currentState = _uiState.value
                    // Kept above; shown now if the screen is already in Success, else with the list.
                    if (currentState is VocabCenterUiState.Success) {
                        _uiState.value = currentState.copy(dailyPlan = response.data)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "加载每日计划失败", e)
            }
        }
    }

    fun loadStats() {
        val uid = currentUserId ?: return
        viewModelScope.launch {
            try {
                val response = userApi.getVocabularyStats(uid.toString())
                if (response.isSuccess && response.data != null) {
                    stats = response.data
                    val currentState = _uiState.value
                    if (currentState is VocabCenterUiState.Success) {
                        // continueDays and stats are updated together so the two shown values
                        // match.
                        _uiState.value = currentState.copy(
                            continueDays = response.data.continueDays,
                            stats = response.data
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "加载统计数据失败", e)
            }
        }
    }

    /**
     * History lives outside uiState, so it can be shown even while the screen is Loading or in
     * Error.
     */
    fun loadStatsHistory() {
        val uid = currentUserId ?: return
        viewModelScope.launch {
            try {
                val response = userApi.getStatsHistory(uid.toString())
                if (response.isSuccess && response.data != null) {
                    // The lists of every key are joined, whatever the key is named.
                    _statsHistory.value = response.data.values.flatten()
                }
            } catch (e: Exception) {
                Log.e(TAG, "加载学习日历失败", e)
            }
        }
    }

    private fun triggerSync() {
        val uid = currentUserId ?: return
        viewModelScope.launch {
            val currentState = _uiState.value
            if (currentState is VocabCenterUiState.Success) {
                // If the state is not yet Success, isSyncing stays unset here, and the next cache
                // rebuild carries false.
                _uiState.value = currentState.copy(isSyncing = true, syncError = null)
            }
            // The lambda starts a new coroutine in viewModelScope and clears isSyncing only if the
            // state is Success at that moment.
            vocabularyRepository.syncFromNetwork(uid) {
                viewModelScope.launch {
                    val state = _uiState.value
                    if (state is VocabCenterUiState.Success) {
                        _uiState.value = state.copy(isSyncing = false)
                    }
                }
            }
        }
    }

    /**
     * Works like triggerSync but asks the repository for a full sync, and does nothing until a
     * user id is known.
     */
    fun refresh() {
        val uid = currentUserId ?: return
        viewModelScope.launch {
            val currentState = _uiState.value
            if (currentState is VocabCenterUiState.Success) {
                _uiState.value = currentState.copy(isSyncing = true, syncError = null)
            }
            vocabularyRepository.forceFullSync(uid) {
                viewModelScope.launch {
                    val state = _uiState.value
                    if (state is VocabCenterUiState.Success) {
                        _uiState.value = state.copy(isSyncing = false)
                    }
                }
            }
        }
    }

    /**
     * Only resyncs the word list; plan, stats and history are not refetched, and an Error state is
     * left as it is unless the cache flow emits again.
     */
    fun retry() {
        triggerSync()
    }
}
