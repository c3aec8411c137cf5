package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.FlowCollector

/**
 * 热门书籍的映射收集器
 */
class PopularBooksMapCollector(
    private val downstream: FlowCollector<List<Book>>
) : FlowCollector<List<LibraryBookEntity>> {

    override suspend fun emit(value: List<LibraryBookEntity>) {
        // One Book per entity, keeping the DAO's order. Empty input produces an empty list.
        val books = value.map { Book.fromEntity(it) }
        downstream.emit(books)
    }
}
