/*
 * Splits chapter text on any newline style and trims each line. It drops empty lines and wraps the
 * rest as non-bold text elements, so blank lines never become paragraphs.
 */
package com.norbelix.reader.data.parser

import com.norbelix.reader.data.model.BookElement

/**
 * 将章节正文按换行拆成若干段落，返回 [BookElement.Text] 列表。
 * 兼容 \r\n、\n、\r。
 */
object TxtParagraphSplitter {

    private val NEWLINE_SPLIT = Regex("\r\n|\n|\r")

    fun toParagraphs(chapterText: String): List<BookElement.Text> {
        return chapterText
            .split(NEWLINE_SPLIT)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .map { BookElement.Text(it, isBold = false) }
    }
}
