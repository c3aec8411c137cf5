package com.norbelix.reader.data.repository

import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.FlowCollector

/** 搜索出错时降级为空列表 */
private class SearchBooksFallback {
    /**
     * The error is not inspected. Downstream receives one empty list whatever failed.
     */
    suspend operator fun invoke(collector: FlowCollector<List<Book>>, e: Throwable) {
        collector.emit(emptyList())
    }
}
