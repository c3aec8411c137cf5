/*
 * Serializable record of an image id, nullable URL and expiry, each defaulting when absent from
 * input.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PdfReflowImageUrlDto(
    val imageId: String = "",
    val url: String? = null,
    val expiresAt: Long = 0L,
)
