package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.FlowCollector

class SearchBooksCollector<T>(private val collector: FlowCollector<List<Book>>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Results keep the order received, and no matches still emit an empty list.
        val list = (value as List<LibraryBookEntity>).map { Book.fromEntity(it) }
        collector.emit(list)
    }
}
