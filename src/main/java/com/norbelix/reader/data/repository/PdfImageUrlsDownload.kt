package com.norbelix.reader.data.repository

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * 并行下载图片（带进度回调）
 */
internal suspend fun PdfCloudReflowImportService.downloadImageUrls(
    allImageIds: List<String>,
    onProgress: (ImportProgress) -> Unit,
    totalImages: Int,
    service: PdfCloudReflowImportService,
    bookId: Long,
    imageCacheDir: File
): Map<String, String> = coroutineScope {
    // idx is the list position, not completion order; onProgress can run on several IO threads at
    // once.
    allImageIds.mapIndexed { idx, imgId ->
        async(Dispatchers.IO) {
            // For a duplicate id, toMap keeps the later entry.
            service.downloadImageUrl(idx, onProgress, totalImages, bookId, imgId, imageCacheDir)
        }
    }.awaitAll().toMap()
}
