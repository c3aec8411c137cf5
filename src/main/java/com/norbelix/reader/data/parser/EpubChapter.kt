/*
 * Holds one EPUB chapter's parsed elements with its index, title, href and table-of-contents
 * fields.
 */
package com.norbelix.reader.data.parser

import com.norbelix.reader.data.model.BookElement

data class EpubChapter(
    val index: Int,
    val title: String?,
    val href: String,
    val elements: List<BookElement>,
    val level: Int = 1,
    val tocAnchor: String? = null,
    val linear: Boolean = true
)
