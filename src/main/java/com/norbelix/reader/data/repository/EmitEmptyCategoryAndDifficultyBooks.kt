package com.norbelix.reader.data.repository

import com.norbelix.reader.data.model.Book

import kotlinx.coroutines.flow.FlowCollector

// Error fallback: emits an empty book list instead of propagating the failure.
internal suspend fun FlowCollector<List<Book>>.emitEmptyCategoryAndDifficultyBooks(e: Throwable) {
    // The throwable is ignored, so collectors cannot tell failure from no matches.
    emit(emptyList())
}
