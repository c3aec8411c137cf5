package com.norbelix.reader.data.repository

import android.util.Log

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book

import kotlinx.coroutines.flow.FlowCollector

class CategoryBooksCollector<T>(
    private val collector: FlowCollector<List<Book>>,
    private val categoryCode: String
) : FlowCollector<T> {
    
    override suspend fun emit(value: T) {
        // Erasure means only the List is checked; a wrong element type fails inside fromEntity.
        @Suppress("UNCHECKED_CAST")
        val entities = value as List<LibraryBookEntity>
        Log.d("BookRepository", ">>> 按分类 [$categoryCode] 查询，返回 ${entities.size} 本书")
        // Logs at most three samples; fewer entities just log fewer lines.
        entities.take(3).forEach { entity ->
            Log.d("BookRepository", "    书籍: id=${entity.id}, title=${entity.title}, categoryCode=${entity.categoryCode}")
        }
        val books = entities.map { Book.fromEntity(it) }
        collector.emit(books)
    }
}
