package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 预签名 URL 项
 */
@Serializable
data class PresignedUrlItem (
    val objectKey: String,
    val uploadUrl: String,
)
