package com.norbelix.reader.data.repository

import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * 热门书籍：将书籍 ID 列表切换为对应的书籍流
 */
class PopularBooksFlatMap(
    private val repository: BookRepository
) {

    suspend operator fun invoke(collector: FlowCollector<List<Book>>, bookIds: List<String>) {
        // With no IDs the DAO is never queried. Downstream receives one empty list and the inner
        // flow completes.
        val flow: Flow<List<Book>> = if (bookIds.isEmpty()) {
            flowOf(emptyList())
        } else {
            repository.libraryBookDao.getBooksByIdsFlow(bookIds)
                .let { upstream ->
                    // 手动应用映射逻辑，而不是使用 .map 变换
                    val mappedFlow = PopularBooksMapFlow(upstream)
                    mappedFlow
                }
        }
        // This suspends while the DAO flow stays active, relaying each mapped emission to the
        // collector.
        collector.emitAll(flow)
    }
}
