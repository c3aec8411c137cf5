package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

// 书架书籍详情：书籍元数据 + 用户阅读状态
@Serializable
data class UserShelfBookDetail(
    val userId: Long,
    val bookId: Long,
    val title: String,
    val author: String,
    val progress: Float = 0f,
    val currentCfi: String? = null,
    val readDuration: Int = 0,
    val isFinished: Boolean = false,
    val lastReadAt: String? = null,
    val addedAt: String? = null,
    // 书籍元数据
    val coverUrl: String? = null,
    val bookTitleZh: String? = null,
    val descriptionZh: String? = null,
    val contentHash: String? = null,
    val cloudBookId: Long? = null,
    val sourceFormat: String? = null,
    val jsonHash: String? = null,
    val coverOssKey: String? = null,
    val totalChapters: Int? = null,
    val fileSize: Long? = null
)
