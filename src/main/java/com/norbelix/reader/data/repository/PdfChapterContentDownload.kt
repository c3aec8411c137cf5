package com.norbelix.reader.data.repository

import com.norbelix.reader.data.api.PdfReflowChapterContentDto
import com.norbelix.reader.data.api.PdfReflowChapterListDto

/**
 * 下载单个chapter的内容
 */
internal suspend fun PdfCloudReflowImportService.downloadChapterContent(
    bookId: Long,
    ch: PdfReflowChapterListDto.Item
): PdfReflowChapterContentDto {
    // Only chapterIndex is read from the list item; its other fields go unused.
    return downloadChapter(bookId, ch.chapterIndex)
}
