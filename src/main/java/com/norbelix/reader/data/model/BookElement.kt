/*
 * Book content as a closed set of elements: text with an optional bold flag, or an image with
 * optional sizing hints.
 */
package com.norbelix.reader.data.model

sealed class BookElement {
    data class Text(val content: String, val isBold: Boolean = false) : BookElement()
    data class Image(
        val imageUrl: String,
        val widthRatio: Float? = null,  // 宽度比例
        val aspectRatio: Float? = null, // 宽高比 (width/height)
        val preciseWidth: Boolean? = null
    ) : BookElement()
}
