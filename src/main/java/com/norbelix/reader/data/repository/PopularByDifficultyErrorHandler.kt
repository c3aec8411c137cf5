package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.FlowCollector

/**
 * 按难度筛选热门书籍的错误处理器
 */
class PopularByDifficultyErrorHandler {

    suspend operator fun invoke(collector: FlowCollector<List<Book>>, e: Throwable) {
        Log.e("BookRepository", "热门+难度书籍查询失败", e)
        // The exception is logged and swallowed, and collectors receive an empty list instead.
        collector.emit(emptyList())
    }
}
