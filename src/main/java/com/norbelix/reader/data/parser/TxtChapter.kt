package com.norbelix.reader.data.parser

import com.norbelix.reader.data.model.BookElement

/** TXT 切割后单个章节，elements 为段落文本容器。 */
data class TxtChapter(
    val title: String,
    val elements: List<BookElement.Text>
)
