package com.norbelix.reader.data.repository

import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * 按难度筛选热门书籍：将书籍 ID 列表切换为对应的书籍流
 */
class PopularByDifficultyFlatMap(
    private val repository: BookRepository,
    private val difficulty: String
) {

    suspend operator fun invoke(collector: FlowCollector<List<Book>>, bookIds: List<String>) {
        // An empty ID list never reaches the DAO. A single empty list is emitted instead, and this
        // inner flow then completes.
        val flow: Flow<List<Book>> = if (bookIds.isEmpty()) {
            flowOf(emptyList())
        } else {
            repository.libraryBookDao.getBooksByIdsAndDifficultyFlow(bookIds, difficulty)
                .let { upstream ->
                    // 手动应用映射逻辑，而不是使用 .map 变换
                    val mappedFlow = PopularByDifficultyMapFlow(upstream)
                    mappedFlow
                }
        }
        // emitAll suspends until the inner flow ends, forwarding every mapped list to the same
        // collector.
        collector.emitAll(flow)
    }
}
