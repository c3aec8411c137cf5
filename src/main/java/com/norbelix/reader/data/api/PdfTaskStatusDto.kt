package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

/** PDF 解析任务状态 */
@Serializable
data class PdfTaskStatusDto(
    val taskId: String? = null,
    val status: String = "PENDING",
    val progress: Int = 0,
    val errorMessage: String? = null,
    val bookId: Long? = null,
    val contentHash: String? = null
)
