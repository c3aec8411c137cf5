package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book

import kotlinx.coroutines.flow.FlowCollector

class CategoryAndDifficultyBooksCollector<T>(
    private val collector: FlowCollector<List<Book>>
) : FlowCollector<T> {
    
    override suspend fun emit(value: T) {
        // Erasure means only the List itself is checked; a wrong element type fails inside
        // fromEntity.
        @Suppress("UNCHECKED_CAST")
        val entities = value as List<LibraryBookEntity>
        val books = entities.map { Book.fromEntity(it) }
        collector.emit(books)
    }
}
