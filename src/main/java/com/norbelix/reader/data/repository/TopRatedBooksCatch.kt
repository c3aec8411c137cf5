package com.norbelix.reader.data.repository

import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.FlowCollector

/**
 * 出错时发出空列表
 */
internal suspend fun FlowCollector<List<Book>>.topRatedBooksCatch(e: Throwable) {
    // The error e is never rethrown, so downstream gets an empty list instead.
    emit(emptyList())
}
