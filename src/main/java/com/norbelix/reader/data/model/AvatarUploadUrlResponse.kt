/*
 * A serializable pair of strings, an object key and an upload URL, both required when decoding.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AvatarUploadUrlResponse(
    val objectKey: String,
    val uploadUrl: String
)
