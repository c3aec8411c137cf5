package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 只保留列表中的前 10 本书。
 */
internal class TopTenBooksFlow(
    private val upstream: Flow<List<Book>>,
) : Flow<List<Book>> by upstream.map({ it.take(10) })
