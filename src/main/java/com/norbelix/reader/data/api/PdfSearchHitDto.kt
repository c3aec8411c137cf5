/*
 * Serializable search hit holding page and character positions plus an optional snippet, all
 * defaulted when absent.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PdfSearchHitDto(
    val pageIndex: Int = 0,
    val charIndex: Int = 0,
    val snippet: String? = null,
)
