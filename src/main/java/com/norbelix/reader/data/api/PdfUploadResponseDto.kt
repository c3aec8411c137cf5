package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

/** PDF 上传响应 */
@Serializable
data class PdfUploadResponseDto(
    val bookId: Long = 0L,
    val taskId: String? = null
)
