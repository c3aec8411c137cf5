package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 书架同步请求
 */
@Serializable
data class UserShelfSyncRequest(
    val userId: Long,
    val cachedBookIds: List<Long> = emptyList()
)
