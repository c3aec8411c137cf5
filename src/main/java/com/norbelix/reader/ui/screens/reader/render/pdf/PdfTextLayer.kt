/*
 * Holds one page's characters and page size; every field has a default, so an empty layer needs
 * only pageIndex.
 */
package com.norbelix.reader.ui.screens.reader.render.pdf

import kotlinx.serialization.Serializable

@Serializable
data class PdfTextLayer(
    val pageIndex: Int = 0,
    val width: Float = 0f,
    val height: Float = 0f,
    val chars: List<PdfChar> = emptyList()
)
