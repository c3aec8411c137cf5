package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 书籍同步响应
 *
 * 包含两个字段：removedIds（应删除的书籍 ID 列表）和 newBooks（新书列表）。
 */
@Serializable
data class BookSyncResponse(
    val removedIds: List<Long> = emptyList(),
    val newBooks: List<Book2> = emptyList(),
)
