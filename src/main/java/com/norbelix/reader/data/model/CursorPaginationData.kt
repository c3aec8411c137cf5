package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 游标分页响应
 */
@Serializable
data class CursorPaginationData<T>(
    val posts: List<T>,
    val hasMore: Boolean = false,
    val nextCursor: Long? = null,
    val limit: Int = 20
)
