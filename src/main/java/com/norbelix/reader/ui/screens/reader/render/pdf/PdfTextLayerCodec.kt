/*
 * Decodes a page's JSON character array into a PdfTextLayer and derives the page size from the
 * character extents. Blank, empty or unparsable input returns an empty layer with zero size.
 */
package com.norbelix.reader.ui.screens.reader.render.pdf

import kotlinx.serialization.json.Json

/*
 * 结构：
 * - 列表，每个元素代表一个字符
 * 页面宽高取所有字符右边界 / 下边界的最大值（至少为 1）。
 */
object PdfTextLayerCodec {
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        // Nulls for non-nullable fields that have defaults decode as those defaults.
        coerceInputValues = true
    }

    fun parse(pageIndex: Int, raw: String?): PdfTextLayer {
        if (raw.isNullOrBlank()) {
            return PdfTextLayer(pageIndex = pageIndex)
        }
        return try {
            val chars = json.decodeFromString<List<PdfChar>>(raw)
            if (chars.isEmpty()) {
                PdfTextLayer(pageIndex = pageIndex)
            } else {
                // For example, characters ending at x+w of 12 and 30 give width 30; extents of at
                // most 0 give 1.
                val width = chars.maxOf { it.x + it.w }.coerceAtLeast(1f)
                val height = chars.maxOf { it.y + it.h }.coerceAtLeast(1f)
                PdfTextLayer(
                    pageIndex = pageIndex,
                    width = width,
                    height = height,
                    chars = chars
                )
            }
        } catch (_: Exception) {
            // Bad JSON and a page with no text both produce the same empty layer.
            PdfTextLayer(pageIndex = pageIndex)
        }
    }

    fun joinText(chars: List<PdfChar>): String = chars.joinToString(separator = "") { it.char }
}
