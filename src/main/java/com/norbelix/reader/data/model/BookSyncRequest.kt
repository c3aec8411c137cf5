package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 书籍同步请求
 *
 * 包含当前客户端缓存的书籍 ID
 */
@Serializable
data class BookSyncRequest(
    val cachedBookIds: List<Long>,
)
