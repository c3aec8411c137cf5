/*
 * Drives a word-lookup screen. Typed text and submitted text go into two separate string
 * StateFlows. Each flow is debounced and drops queries shorter than two characters, then uses
 * mapLatest so a newer query cancels a repository call still running. Search outcomes become
 * SearchState values in uiState, and a successful search saves the query and its result count to
 * history. Autocomplete results fill suggestions. History is exposed as up to 100 recent entries,
 * and startup runs a diagnostic that only writes to the log.
 */
package com.norbelix.reader.ui.screens.dictionary

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.entity.SearchHistoryEntity
import com.norbelix.reader.data.repository.SearchHistoryRepository
import com.norbelix.reader.data.repository.UnifiedDictionaryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class WordSearchViewModel @Inject constructor(
    private val dictionaryRepository: UnifiedDictionaryRepository,
    private val searchHistoryRepository: SearchHistoryRepository
) : ViewModel() {

    private val TAG = "WordSearchViewModel"

    /**
     * Starts Idle, becomes Loading inside mapLatest before each repository call, then is replaced
     * in onEach with Empty, Success or Error.
     */
    private val _uiState = MutableStateFlow<SearchState>(SearchState.Idle)
    val uiState: StateFlow<SearchState> = _uiState.asStateFlow()

    private val _suggestions = MutableStateFlow<List<String>>(emptyList())
    val suggestions: StateFlow<List<String>> = _suggestions.asStateFlow()

    /**
     * 历史记录 Flow，最多 100 条
     * 使用 WhileSubscribed 策略，无订阅者 5 秒后停止收集
     */
    val historyItems: StateFlow<List<SearchHistoryEntity>> =
        searchHistoryRepository.getRecent(100)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Both flows start empty. A StateFlow drops a value equal to its current one, so sending the
     * same text again re-runs neither search nor autocomplete.
     */
    private val searchQueryFlow = MutableStateFlow("")
    private val autocompleteQueryFlow = MutableStateFlow("")
    /**
     * Written in mapLatest just before the search so that onEach can pass the searched text to
     * saveQuery.
     */
    private var currentQuery: String = ""

    init {
        Log.d(TAG, ">>> WordSearchViewModel initialized")

        // Run diagnostics on initialization — logs to Logcat regardless of search
        Log.d(TAG, ">>> Running diagnostics on initialization...")
        // Runs in its own coroutine and only logs, so it never changes uiState or blocks
        // searching.
        viewModelScope.launch {
            val diag = dictionaryRepository.diagnose()
            Log.d(TAG, ">>> Diagnostics: success=${diag.isSuccess}, rowCount=${diag.rowCount}, helloFound=${diag.helloWordFound}")
            if (diag.sampleWords.isNotEmpty()) {
                Log.d(TAG, ">>> Sample words: ${diag.sampleWords.joinToString(", ")}")
            }
            diag.errorMessage?.let { Log.e(TAG, ">>> Diagnostics error: $it") }
        }

        // Debounce: wait 300ms after user stops typing
        searchQueryFlow
            .debounce(300L) // 300ms debounce
            .filter { it.length >= 2 } // minimum 2 chars to search
            .mapLatest { query ->
                currentQuery = query
                // Set here rather than in onEach so the UI shows loading while the call is
                // pending. For example, typing "hello" and pausing 300 ms gives Loading, then
                // Success or Empty.
                _uiState.value = SearchState.Loading
                try {
                    val results = dictionaryRepository.search(query)
                    if (results.isEmpty()) {
                        SearchState.Empty()
                    } else {
                        SearchState.Success(results)
                    }
                } catch (e: Exception) {
                    Log.e("WordSearchViewModel", "Search error: ${e.message}")
                    // Falls back to a fixed message when the exception has none.
                    SearchState.Error(e.message ?: "查询失败")
                }
            }
            .onEach { state ->
                Log.d(TAG, ">>> Search state changed: ${state::class.simpleName}")
                _uiState.value = state
                // History is saved only for non-empty Success results, never for Empty or Error.
                if (state is SearchState.Success && state.results.isNotEmpty()) {
                    // Save search history
                    Log.d(TAG, ">>> Saving search history: $currentQuery (${state.results.size} results)")
                    searchHistoryRepository.saveQuery(currentQuery, state.results.size)
                }
            }
            .launchIn(viewModelScope)

        // Autocomplete suggestions with debounce
        autocompleteQueryFlow
            .debounce(250L)
            .filter { it.length >= 2 }
            .mapLatest { query ->
                try {
                    // A failure becomes an empty list, so one bad lookup does not end the
                    // suggestion flow.
                    dictionaryRepository.autocomplete(query)
                } catch (e: Exception) {
                    emptyList()
                }
            }
            .onEach { suggestions ->
                _suggestions.value = suggestions
            }
            .launchIn(viewModelScope)
    }

    /**
     * 查询框文字变化（含清空）—— 仅驱动自动补全，不触发查词历史。
     */
    fun onQueryChanged(query: String) {
        // Short text still passes into the flow, but the filter drops it, so old suggestions stay
        // until they are cleared elsewhere.
        autocompleteQueryFlow.update { query }
    }

    /**
     * 提交查询 —— 触发查词，成功后保存历史。
     */
    fun submitSearch(query: String) {
        // Resubmitting the same text does not search again, because a StateFlow ignores an equal
        // value.
        searchQueryFlow.update { query }
    }

    /**
     * 不足 2 个字符时重置状态并清除候选列表，否则触发查词。
     */
    fun search(query: String) {
        // The filter drops short queries, so the reset happens here. The flow is still updated, so
        // that "he" → "h" → "he" counts as a change and searches again.
        if (query.length < 2) {
            _uiState.value = SearchState.Idle
            _suggestions.value = emptyList()
            searchQueryFlow.update { query }
            return
        }
        searchQueryFlow.update { query }
    }

    fun loadSuggestions(query: String) {
        // Same reasoning as in search: the suggestions are cleared directly, and the short text is
        // stored so that returning to the earlier text triggers a new lookup.
        if (query.length < 2) {
            _suggestions.value = emptyList()
            autocompleteQueryFlow.update { query }
            return
        }
        autocompleteQueryFlow.update { query }
    }

    /** 清除候选列表。 */
    fun clearSuggestions() {
        // Clears only the list. The autocomplete flow keeps its last text, so sending that same
        // text again will not fetch it again.
        _suggestions.value = emptyList()
    }

    fun deleteHistoryItem(query: String) {
        // Runs in viewModelScope, so the deletion is cancelled if the ViewModel is cleared first.
        viewModelScope.launch {
            searchHistoryRepository.deleteByQuery(query)
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            searchHistoryRepository.deleteAll()
        }
    }
}
