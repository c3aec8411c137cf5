package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.FlowCollector

class TopRatedBooksCollector<T>(private val collector: FlowCollector<List<Book>>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Order is kept exactly as received; an empty input list still emits an empty list.
        val list = (value as List<LibraryBookEntity>).map { Book.fromEntity(it) }
        collector.emit(list)
    }
}
