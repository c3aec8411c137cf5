package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CategoryAndDifficultyBooksFlow(
    private val upstream: Flow<List<LibraryBookEntity>>
) : Flow<List<Book>> {
    
    /**
     * Each collect re-collects upstream, converting every emitted entity list into one Book list.
     */
    override suspend fun collect(collector: FlowCollector<List<Book>>) {
        upstream.collect(CategoryAndDifficultyBooksCollector(collector))
    }
}
