package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CategoryBooksFlow(
    private val upstream: Flow<List<LibraryBookEntity>>,
    private val categoryCode: String
) : Flow<List<Book>> {
    
    override suspend fun collect(collector: FlowCollector<List<Book>>) {
        // Each collect wraps the downstream collector anew; categoryCode is used only in log
        // lines.
        upstream.collect(CategoryBooksCollector(collector, categoryCode))
    }
}
