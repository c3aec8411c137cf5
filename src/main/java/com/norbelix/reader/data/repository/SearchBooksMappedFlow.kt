package com.norbelix.reader.data.repository

import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 搜索结果映射 Flow：上游每个值经 SearchBooksCollector 转换后发给下游 */
class SearchBooksMappedFlow(
    private val upstream: Flow<*>
) : Flow<List<Book>> {
    /**
     * Each collect re-collects upstream through a new SearchBooksCollector that wraps this
     * downstream collector.
     */
    override suspend fun collect(collector: FlowCollector<List<Book>>) {
        upstream.collect(SearchBooksCollector(collector))
    }
}
