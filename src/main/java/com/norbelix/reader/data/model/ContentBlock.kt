/*
 * Models reader content as a serializable sealed type whose serial names, "text" or "image",
 * choose the subclass a polymorphic payload decodes into.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ContentBlock {
    @Serializable
    @SerialName("text")
    data class Text(val content: String, val isBold: Boolean = false) : ContentBlock()
    
    /**
     * The sizing fields default to null, so payloads may leave them out.
     */
    @Serializable
    @SerialName("image")
    data class Image(
        val url: String, 
        val widthRatio: Float? = null,
        val aspectRatio: Float? = null,
        val preciseWidth: Boolean? = null
    ) : ContentBlock()
}
