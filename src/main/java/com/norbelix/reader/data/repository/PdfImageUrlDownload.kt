package com.norbelix.reader.data.repository

import java.io.File

/**
 * 下载单张图片
 */
internal suspend fun PdfCloudReflowImportService.downloadImageUrl(
    idx: Int,
    onProgress: (ImportProgress) -> Unit,
    totalImages: Int,
    bookId: Long,
    imgId: String,
    imageCacheDir: File
): Pair<String, String> {
    // Progress fires only for indexes 0, 4, 8 and so on.
    if (idx % 4 == 0) {
        onProgress(ImportProgress(
            ImportState.DOWNLOADING_IMAGES,
            message = "下载图片中... ($idx/$totalImages)"
        ))
    }
    val file = File(imageCacheDir, "$imgId.png")
    // An id resolving outside the cache dir, such as one containing "../", maps to an empty path.
    if (!isInsideDir(imageCacheDir, file)) {
        return imgId to ""
    }
    val imageResponse = pdfReflowApi.getImageUrl(bookId, imgId)
    val downloadUrl = imageResponse.data?.url
    return if (downloadUrl != null) {
        downloadToFile(downloadUrl, file)
        imgId to "$imgId.png"
    } else {
        imgId to ""
    }
}

private fun isInsideDir(dir: File, file: File): Boolean {
    val base = dir.canonicalFile.toPath()
    val target = file.canonicalFile.toPath()
    // The directory itself does not count as inside.
    return target != base && target.startsWith(base)
}
