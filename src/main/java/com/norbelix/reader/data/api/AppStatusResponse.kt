/*
 * Serializable status payload; with kotlinx.serialization, isInReview falls back to false when the
 * field is missing.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AppStatusResponse(
    val isInReview: Boolean = false
)
