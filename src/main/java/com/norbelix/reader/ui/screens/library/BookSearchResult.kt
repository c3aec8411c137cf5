package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.data.model.Book

/**
 * 搜索结果条目
 */
data class BookSearchResult(
    val book: Book,
    val score: Double,
    val matchFields: List<String>
)
