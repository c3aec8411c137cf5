/*
 * Decodes book metadata with kotlinx.serialization; every field has a default, so JSON lacking
 * keys still decodes, giving bookId 0, an empty title and totalPages 0.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PdfBookMetadataDto(
    @SerialName("bookId") val bookId: Long = 0,
    @SerialName("title") val title: String = "",
    @SerialName("author") val author: String? = null,
    @SerialName("totalPages") val totalPages: Int = 0,
    @SerialName("outlineJson") val outlineJson: String? = null,
    @SerialName("coverUrl") val coverUrl: String? = null,
)
