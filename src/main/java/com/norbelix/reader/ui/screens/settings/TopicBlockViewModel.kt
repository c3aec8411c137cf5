/*
 * Keeps two separately fetched lists of blocked topics, one of type "note_summary" and one of
 * "post", plus the selected tab index. Each list sits in its own state flow that moves from
 * Loading to Success or Error, and both are first filled at construction. Unblocking calls the
 * repository, then trims the matching cached list instead of fetching it again.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.norbelix.reader.data.repository.TopicBlockRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class TopicBlockViewModel @Inject constructor(
    private val topicBlockRepository: TopicBlockRepository
) : ViewModel() {

    /**
     * The tab index is stored as given by the caller, with no range check here.
     */
    private val _selectedTab = MutableStateFlow(0)
    val selectedTab: StateFlow<Int> = _selectedTab

    private val _noteSummaryState = MutableStateFlow<TopicBlockUiState>(TopicBlockUiState.Loading)
    val noteSummaryState: StateFlow<TopicBlockUiState> = _noteSummaryState

    private val _postState = MutableStateFlow<TopicBlockUiState>(TopicBlockUiState.Loading)
    val postState: StateFlow<TopicBlockUiState> = _postState

    init {
        loadTopics()
    }

    fun selectTab(index: Int) {
        _selectedTab.value = index
    }

    /**
     * The two fetches run as separate coroutines, so one tab can fail while the other succeeds.
     */
    fun loadTopics() {
        loadNoteSummaryTopics()
        loadPostTopics()
    }

    fun loadNoteSummaryTopics() {
        viewModelScope.launch {
            // The tab resets to Loading on every call, so a retry hides the old list or error
            // until the fetch ends.
            _noteSummaryState.value = TopicBlockUiState.Loading
            try {
                val topics = topicBlockRepository.getBlockedTopics("note_summary")
                _noteSummaryState.value = TopicBlockUiState.Success(topics)
            } catch (e: Exception) {
                // An exception with no message falls back to a fixed text.
                _noteSummaryState.value = TopicBlockUiState.Error(e.message ?: "加载失败")
            }
        }
    }

    fun loadPostTopics() {
        viewModelScope.launch {
            _postState.value = TopicBlockUiState.Loading
            try {
                val topics = topicBlockRepository.getBlockedTopics("post")
                _postState.value = TopicBlockUiState.Success(topics)
            } catch (e: Exception) {
                _postState.value = TopicBlockUiState.Error(e.message ?: "加载失败")
            }
        }
    }

    /**
     * The repository call must succeed before any list changes. If it throws, the catch sets the
     * matching tab to Error, which replaces any list it was showing.
     */
    fun unblockTopic(topicName: String, topicType: String) {
        viewModelScope.launch {
            try {
                topicBlockRepository.unblockTopic(topicName, topicType)
                // Remove the unblocked topic from the matching tab's list
                when (topicType) {
                    "note_summary" -> {
                        val currentState = _noteSummaryState.value
                        // Only a loaded list is trimmed; in Loading or Error the state is left
                        // alone. Every item with that name is dropped, so [A, B, A] minus A leaves
                        // [B].
                        if (currentState is TopicBlockUiState.Success) {
                            _noteSummaryState.value = TopicBlockUiState.Success(
                                currentState.topics.filter { it.topicName != topicName }
                            )
                        }
                    }
                    else -> {
                        // Any topic type other than "note_summary" is treated as a post topic.
                        val currentState = _postState.value
                        if (currentState is TopicBlockUiState.Success) {
                            _postState.value = TopicBlockUiState.Success(
                                currentState.topics.filter { it.topicName != topicName }
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Show the error in the matching tab
                when (topicType) {
                    "note_summary" -> _noteSummaryState.value = TopicBlockUiState.Error(e.message ?: "取消屏蔽失败")
                    else -> _postState.value = TopicBlockUiState.Error(e.message ?: "取消屏蔽失败")
                }
            }
        }
    }
}
