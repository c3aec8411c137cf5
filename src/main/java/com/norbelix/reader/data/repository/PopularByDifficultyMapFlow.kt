package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 按难度筛选热门书籍的映射流
 */
class PopularByDifficultyMapFlow(
    private val upstream: Flow<List<LibraryBookEntity>>
) : Flow<List<Book>> {

    override suspend fun collect(collector: FlowCollector<List<Book>>) {
        // Each collect starts a fresh upstream collection, converting entities to books on every
        // emission.
        upstream.collect(PopularByDifficultyMapCollector(collector))
    }
}
