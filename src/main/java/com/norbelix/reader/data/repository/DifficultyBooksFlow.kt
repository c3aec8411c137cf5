package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DifficultyBooksFlow(
    private val upstream: Flow<List<LibraryBookEntity>>
) : Flow<List<Book>> {
    
    override suspend fun collect(collector: FlowCollector<List<Book>>) {
        // Each collect re-collects upstream; every entity list becomes one Book list, same size.
        upstream.collect(DifficultyBooksCollector(collector))
    }
}
