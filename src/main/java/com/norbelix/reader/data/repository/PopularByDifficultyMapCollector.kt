package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.FlowCollector

/**
 * 按难度筛选热门书籍的映射收集器
 */
class PopularByDifficultyMapCollector(
    private val downstream: FlowCollector<List<Book>>
) : FlowCollector<List<LibraryBookEntity>> {

    override suspend fun emit(value: List<LibraryBookEntity>) {
        // One Book per entity, in the DAO's order. An empty input yields an empty output list.
        val books = value.map { Book.fromEntity(it) }
        downstream.emit(books)
    }
}
