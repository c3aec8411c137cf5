package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

/**
 * Backend {@code PdfPage} JSON.
 *
 * @property textLayer text layer as a JSON array string, {@code "[]"} when absent.
 */
@Serializable
data class PdfPageDto(
    val pageIndex: Int = 0,
    val pageWidthPt: Float = 0f,
    val pageHeightPt: Float = 0f,
    val imageUrlThumb: String? = null,
    val imageUrlStandard: String? = null,
    val imageUrlRetina: String? = null,
    val textLayer: String = "[]",
    val isScanned: Boolean = false,
)
