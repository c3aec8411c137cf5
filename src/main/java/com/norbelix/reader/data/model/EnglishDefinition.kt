package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 英文释义
 */
@Serializable
data class EnglishDefinition(
    val pos: String,
    val text: String
)
