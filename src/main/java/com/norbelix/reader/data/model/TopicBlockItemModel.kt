/*
 * Serializable record whose id, topicName and topicType must be present; the other fields decode
 * as null when missing.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TopicBlockItemModel(
    val id: Long,
    val topicName: String,
    val topicType: String,
    val postId: Long? = null,
    val noteSummaryId: Long? = null,
    val createdAt: String? = null
)
