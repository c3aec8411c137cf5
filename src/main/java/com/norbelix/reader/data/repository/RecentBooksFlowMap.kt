package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits one list of Book per entity list from the source, via RecentBooksCollector.
 */
class RecentBooksFlowMap(private val flow: Flow<List<LibraryBookEntity>>) : Flow<List<Book>> {
    override suspend fun collect(collector: FlowCollector<List<Book>>) = flow.collect(RecentBooksCollector(collector))
}
