package com.norbelix.reader.data.repository

import com.norbelix.reader.data.model.Book

import kotlinx.coroutines.flow.FlowCollector

// Error fallback: emits an empty book list instead of propagating the failure.
internal suspend fun FlowCollector<List<Book>>.emitEmptyCategoryBooks(e: Throwable) {
    // Ignores the throwable; an empty list looks the same as no matching books.
    emit(emptyList())
}
