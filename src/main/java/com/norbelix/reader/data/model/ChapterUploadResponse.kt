/*
 * Serializable upload result whose two fields default to null, so either may be absent.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChapterUploadResponse(
    val ossKey: String? = null,
    val cloudBookId: Long? = null,
)
