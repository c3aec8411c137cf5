package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow map 操作符：将图书实体列表转换为 Book 模型列表
 */
class BooksFlowMap(
    private val upstream: Flow<List<LibraryBookEntity>>
) : Flow<List<Book>> {

    override suspend fun collect(collector: FlowCollector<List<Book>>) {
        // Nothing runs until collect is called, and each collector starts its own upstream
        // collection.
        upstream.collect(BooksFlowMapCollector(collector))
    }
}
