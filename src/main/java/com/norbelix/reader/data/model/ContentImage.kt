/*
 * Serializable image record with original and stored paths plus optional sizing values; every
 * field has a default, so absent keys still decode.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ContentImage(
    val originalPath: String = "",
    val storedPath: String = "",
    val widthRatio: Float? = null,
    val aspectRatio: Float? = null,
    val preciseWidth: Boolean? = null
)
