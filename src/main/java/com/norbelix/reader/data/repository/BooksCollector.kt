package com.norbelix.reader.data.repository

import android.util.Log

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book

import kotlinx.coroutines.flow.FlowCollector

class BooksCollector<T>(
    private val collector: FlowCollector<List<Book>>
) : FlowCollector<T> {
    
    override suspend fun emit(value: T) {
        // Only the List is checked; a wrong element fails in fromEntity.
        @Suppress("UNCHECKED_CAST")
        val entities = value as List<LibraryBookEntity>
        val books = entities.map { Book.fromEntity(it) }
        // Logged only after every entity converts.
        Log.d("BookRepository", "从 Room 返回 ${books.size} 本书")
        collector.emit(books)
    }
}
