package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.FlowCollector

/**
 * Room 图书查询错误处理：记录日志并发射空列表
 */
class BooksFlowErrorHandler {

    suspend operator fun invoke(collector: FlowCollector<List<Book>>, e: Throwable) {
        Log.e("BookRepository", "Room 查询失败", e)
        // Downstream gets an empty list instead of the exception, which is only logged.
        collector.emit(emptyList())
    }
}
