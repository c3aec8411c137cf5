/*
 * Backs the word detail screen by looking up a word in a remote and a local dictionary at the same
 * time and publishing Loading, Success or Error through uiState. After a successful lookup it asks
 * the user API whether the word is already in the user's vocabulary. The status check, add and
 * remove calls all act on currentWord, so they follow the most recently loaded word. They quietly
 * do nothing when no user id is stored or a call throws.
 */
package com.norbelix.reader.ui.screens.dictionary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.AddWordRequest
import com.norbelix.reader.data.model.WordDetail
import com.norbelix.reader.data.repository.RemoteDictionaryRepository
import com.norbelix.reader.data.repository.UnifiedDictionaryRepository
import com.norbelix.reader.data.repository.toWordDetail
import com.norbelix.reader.util.TtsManager

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class WordDetailViewModel @Inject constructor(
    private val dictionaryRepository: UnifiedDictionaryRepository,
    private val remoteDictionaryRepository: RemoteDictionaryRepository,
    private val userApi: UserApi,
    private val preferencesDataStore: PreferencesDataStore,
    private val ttsManager: TtsManager
) : ViewModel() {

    private val _uiState = MutableStateFlow<WordDetailUiState>(WordDetailUiState.Loading)
    val uiState: StateFlow<WordDetailUiState> = _uiState.asStateFlow()

    /**
     * Stays false until a status check or an add succeeds, and loading another word does not reset
     * it.
     */
    private val _isInVocabulary = MutableStateFlow(false)
    val isInVocabulary: StateFlow<Boolean> = _isInVocabulary.asStateFlow()

    // 当前查询的单词，供生词本操作使用
    private var currentWord: String = ""

    /**
     * Exposes the TTS manager's own playing flag, so the screen follows playback without any state
     * kept here.
     */
    val isPlayingAudio: StateFlow<Boolean> = ttsManager.isPlaying

    // 加载单词详情：同时查询本地 + 远程词典，合并展示
    fun loadWordDetail(word: String) {
        // Set before launching, so any older lookup still running sees the mismatch when it
        // finishes and drops its result.
        currentWord = word
        viewModelScope.launch {
            _uiState.value = WordDetailUiState.Loading

            try {
                // Both lookups start at once, so awaiting remote first does not delay the local
                // one, and an exception from either await lands in the catch below.
                val remoteDeferred = async {
                    remoteDictionaryRepository.getWordDetail(word)?.toWordDetail()
                }
                val localDeferred = async {
                    dictionaryRepository.getLocalWordDetail(word)
                }

                val remote: WordDetail? = remoteDeferred.await()
                val local: WordDetail? = localDeferred.await()
                // A newer word has been requested meanwhile; its own lookup fills the state.
                if (currentWord != word) return@launch

                // One source is enough, so a missing remote entry with a local hit still gives
                // Success(null, local).
                if (remote != null || local != null) {
                    _uiState.value = WordDetailUiState.Success(remote, local)
                    loadWordStatus()
                } else {
                    _uiState.value = WordDetailUiState.Error("未找到该单词")
                }
            } catch (e: Exception) {
                // The same staleness guard keeps an older lookup's failure from replacing a newer
                // word's state.
                if (currentWord == word) _uiState.value = WordDetailUiState.Error(e.message ?: "查询失败")
            }
        }
    }

    private fun loadWordStatus() {
        viewModelScope.launch {
            try {
                val userId = preferencesDataStore.getUserIdSync() ?: return@launch
                val result = userApi.checkWordExists(currentWord, userId)
                if (result.isSuccess) {
                    val data = result.data
                    if (data != null) {
                        // The flag becomes true only for a Boolean true under "exists". Data that
                        // is not a map throws, the exception is swallowed, and the flag stays as
                        // it was.
                        _isInVocabulary.value = (data as Map<*, *>)["exists"] == true
                    }
                }
            } catch (_: Exception) {}
        }
    }

    fun addToVocabulary() {
        viewModelScope.launch {
            try {
                val userId = preferencesDataStore.getUserIdSync() ?: return@launch
                val result = userApi.addWord(AddWordRequest(userId.toLong(), currentWord))
                // The flag changes only on success, so a failed request leaves the shown
                // vocabulary state untouched.
                if (result.isSuccess) _isInVocabulary.value = true
            } catch (_: Exception) {}
        }
    }

    fun removeFromVocabulary() {
        viewModelScope.launch {
            try {
                val userId = preferencesDataStore.getUserIdSync() ?: return@launch
                val result = userApi.deleteWordByWord(userId, currentWord)
                if (result.isSuccess) _isInVocabulary.value = false
            } catch (_: Exception) {}
        }
    }

    // 使用 TTS 播放单词发音
    fun playAudio(word: String, accent: String) {
        viewModelScope.launch {
            ttsManager.speak(word)
        }
    }

    override fun onCleared() {
        super.onCleared()
    }
}
