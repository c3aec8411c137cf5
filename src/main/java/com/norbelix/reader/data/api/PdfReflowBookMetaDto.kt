package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

/** 书籍简要信息。 */
@Serializable
data class PdfReflowBookMetaDto(
    val bookId: Long = 0,
    val title: String? = null,
    val coverUrl: String? = null,
)
