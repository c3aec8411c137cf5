package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.FlowCollector

/**
 * 热门书籍的错误处理器
 */
class PopularBooksErrorHandler {

    suspend operator fun invoke(collector: FlowCollector<List<Book>>, e: Throwable) {
        Log.e("BookRepository", "热门书籍查询失败", e)
        // The error is logged only, and downstream receives an empty list instead.
        collector.emit(emptyList())
    }
}
