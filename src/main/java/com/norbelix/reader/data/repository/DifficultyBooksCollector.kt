package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book

import kotlinx.coroutines.flow.FlowCollector

class DifficultyBooksCollector<T>(
    private val collector: FlowCollector<List<Book>>
) : FlowCollector<T> {
    
    override suspend fun emit(value: T) {
        // Erasure lets the cast check only the List; wrong elements fail in fromEntity.
        @Suppress("UNCHECKED_CAST")
        val entities = value as List<LibraryBookEntity>
        val books = entities.map { Book.fromEntity(it) }
        collector.emit(books)
    }
}
