package com.norbelix.reader.data.repository

import com.norbelix.reader.data.model.Book

import kotlinx.coroutines.flow.FlowCollector

// Error fallback: emits an empty book list instead of propagating the failure.
internal suspend fun FlowCollector<List<Book>>.emitEmptyDifficultyBooks(e: Throwable) {
    // The throwable is dropped; failure reaches collectors as an ordinary empty list.
    emit(emptyList())
}
