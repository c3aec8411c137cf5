package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits each entity list as a list of Book, in the order received and never re-sorted.
 */
class TopRatedBooksFlowMap(private val flow: Flow<List<LibraryBookEntity>>) : Flow<List<Book>> {
    override suspend fun collect(collector: FlowCollector<List<Book>>) = flow.collect(TopRatedBooksCollector(collector))
}
