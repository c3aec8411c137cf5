/*
 * Serializable report payload; description defaults to null when left out.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReportRequest(
    val targetType: String,
    val targetId: Long,
    val targetUserId: Long,
    val reportType: String,
    val description: String? = null
)
