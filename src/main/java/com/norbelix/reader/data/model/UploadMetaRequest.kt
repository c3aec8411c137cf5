/*
 * Serializable request body holding an upload's content and JSON hashes plus optional file
 * details.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * Arguments left out fall back to null, or to "epub" for sourceFormat.
 */
@Serializable
data class UploadMetaRequest(
    val contentHash: String,
    val jsonHash: String,
    val fileSize: Long? = null,
    val sourceFormat: String = "epub",
    val title: String? = null,
    val ext: String? = null
)
