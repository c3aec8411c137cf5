/*
 * Holds one Lexile result (final score, question count and duration in milliseconds), plus
 * optional user, timestamp strings and app version.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with null defaults may be missing, while the fields without defaults must
 * be present.
 */
@Serializable
data class LexileRecord(
    val id: Long,
    val userId: Long? = null,
    val finalLexile: Int,
    val questionCount: Int,
    val durationMs: Long,
    val startedAt: String? = null,
    val finishedAt: String? = null,
    val appVersion: String? = null,
    val createdAt: String? = null
)
