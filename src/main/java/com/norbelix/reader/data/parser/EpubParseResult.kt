package com.norbelix.reader.data.parser

import java.io.File

/**
 * EPUB 解析结果
 */
data class EpubParseResult(
    val metadata: EpubMetadata,
    val chapters: List<EpubChapter>,
    val coverFile: File? = null,
    val imageDir: File
)
