/*
 * Serializable server reply on whether uploaded content already exists, reduced to an upload mode
 * by uploadMode.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UploadMetaResponse(
    val exists: Boolean? = null,
    val existsPartial: Boolean = false,
    val cloudBookId: Long? = null,
    val existingContentHash: String? = null,
    val existingJsonHash: String? = null
) {
    val isHit: Boolean
        get() = exists == true || existsPartial

    fun uploadMode(): UploadMode {
        return when {
            // Partial is checked first, so existsPartial true with exists true gives PARTIAL; a
            // null exists counts as a miss.
            existsPartial -> UploadMode.PARTIAL
            exists == true -> UploadMode.FULL_HIT
            else -> UploadMode.FULL_UPLOAD
        }
    }
}
