/*
 * Immutable snapshot of an open PDF: its book, outline, current page, zoom and pan offsets.
 */
package com.norbelix.reader.ui.screens.reader

data class PdfReadSession(
    val bookId: Long,
    val title: String,
    val totalPages: Int,
    val outlineJson: String?,
    val pageIndex: Int,
    val scale: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f
)
