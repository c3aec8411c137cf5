package com.norbelix.reader.data.parser

/**
 * EPUB 元数据
 */
data class EpubMetadata(
    val title: String,
    val author: String,
    val language: String
)
