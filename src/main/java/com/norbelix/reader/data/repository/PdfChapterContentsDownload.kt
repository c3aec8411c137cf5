package com.norbelix.reader.data.repository

import com.norbelix.reader.data.api.PdfReflowChapterContentDto
import com.norbelix.reader.data.api.PdfReflowChapterListDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * 并行下载chapter内容
 */
suspend fun PdfCloudReflowImportService.downloadChapterContents(
    chapters: List<PdfReflowChapterListDto.Item>,
    service: PdfCloudReflowImportService,
    bookId: Long
): List<PdfReflowChapterContentDto> = coroutineScope {
    // All chapters download at once; results keep input order, and one failure cancels the rest
    // and rethrows.
    chapters.map { ch ->
        async(Dispatchers.IO) {
            service.downloadChapterContent(bookId, ch)
        }
    }.awaitAll()
}
