/*
 * Models loading a word's details as loading, error, or success holding online and local
 * dictionary results.
 */
package com.norbelix.reader.ui.screens.dictionary

import com.norbelix.reader.data.model.WordDetail

/**
 * 单词详情 UI 状态
 */
sealed class WordDetailUiState {
    data object Loading : WordDetailUiState()
    /**
     * Both results are nullable, so a success can hold one source or neither.
     */
    data class Success(
        /** 在线翻译结果 */
        val remoteData: WordDetail?,
        /** 本地词典结果 */
        val localData: WordDetail?,
    ) : WordDetailUiState()
    data class Error(val message: String) : WordDetailUiState()
}
