package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 书架同步响应
 */
@Serializable
data class UserShelfSyncResponse(
    val newBooks: List<UserShelfBookDetail> = emptyList(),
    val removedIds: List<Long> = emptyList()
)
