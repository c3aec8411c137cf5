package com.norbelix.reader.data.repository

import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each list from the source flow reaches the collector only after passing through
 * PopularBooksCollector.
 */
class PopularBooksFlowMap(private val flow: Flow<List<Book>>) : Flow<List<Book>> {
    override suspend fun collect(collector: FlowCollector<List<Book>>) = flow.collect(PopularBooksCollector(collector))
}
