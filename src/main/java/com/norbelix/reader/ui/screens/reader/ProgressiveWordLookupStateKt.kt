@file:JvmName("ProgressiveWordLookupStateKt")

package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.data.model.WordSearchResult

/**
 * Convert basic WordLookupState to ProgressiveWordLookupState
 */
fun WordLookupState.toProgressiveState(): ProgressiveWordLookupState {
    return when (this) {
        is WordLookupState.Hidden -> ProgressiveWordLookupState.Hidden
        is WordLookupState.Loading -> ProgressiveWordLookupState.InitialLoading
        is WordLookupState.Success -> {
            // Local data wins over remote data when both are present.
            val detail = this.localData ?: this.remoteData
            if (detail != null) {
                // US phonetic is preferred over UK, and the meaning is the first entry's cn text.
                val basicInfo = WordSearchResult(
                    word = this.word,
                    phonetic = detail.phonetics?.us ?: detail.phonetics?.uk,
                    translation = detail.meanings?.firstOrNull()?.cn,
                    hasDetail = true
                )
                // Success always maps straight to FullyLoaded, skipping BasicInfoLoaded and
                // DetailLoading.
                ProgressiveWordLookupState.FullyLoaded(
                    word = this.word,
                    basicInfo = basicInfo,
                    fullDetail = detail
                )
            } else {
                // A Success with neither local nor remote data becomes Error, not NotFound.
                ProgressiveWordLookupState.Error(
                    word = this.word,
                    message = "未找到该单词",
                    basicInfo = null
                )
            }
        }
        is WordLookupState.Error -> ProgressiveWordLookupState.Error(
            word = "",
            message = this.message,
            basicInfo = null
        )
        is WordLookupState.NotFound -> ProgressiveWordLookupState.NotFound(
            word = "",
            suggestions = emptyList()
        )
    }
}
