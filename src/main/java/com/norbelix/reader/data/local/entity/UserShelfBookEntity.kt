package com.norbelix.reader.data.local.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * 用户书架缓存实体
 * 缓存用户书架数据
 * 
 * 主键使用 (userId, bookId) 联合主键，缓存的是用户维度的数据
 */
@Entity(
    tableName = "user_shelf_books",
    primaryKeys = ["userId", "bookId"],
    indices = [
        Index(value = ["userId", "addedAt"]),
        Index(value = ["userId", "lastReadAt"]),
        Index(value = ["userId", "contentHash"])
    ]
)
/**
 * One row per user and book, keyed by the (userId, bookId) pair. Both indices start with userId,
 * so shelf lists filtered by user and ordered by addedAt or lastReadAt can use them, while a query
 * without userId cannot. The cachedAt default is taken when each instance is built, not when Room
 * writes the row.
 */
data class UserShelfBookEntity(
    // 用户信息
    val userId: Long,                          // 用户ID
    val bookId: Long,                          // 书籍ID
    val title: String,                        // 书名
    val author: String,                       // 作者
    
    // 阅读进度
    val progress: Float = 0f,                 // 阅读进度
    val currentCfi: String? = null,           // 当前阅读位置 (EPUB CFI)
    val readDuration: Int = 0,                // 阅读时长
    val isFinished: Boolean = false,          // 是否已读完
    val lastReadAt: Long? = null,             // 最近阅读时间戳
    val addedAt: Long,                        // 加入书架时间戳
    
    // 封面和描述
    val coverUrl: String? = null,             // 封面图片URL
    val bookTitle: String? = null,            // 原始书名
    val bookTitleZh: String? = null,          // 中文书名
    val descriptionZh: String? = null,          // 中文简介
    
    // 缓存元信息
    val cachedAt: Long = System.currentTimeMillis(),
    
    // 本地书籍专用字段
    val isLocalBook: Boolean = false,      // 是否本地书籍(文件系统)
    val coverLocalPath: String? = null,    // 本地封面路径
    val epubFilePath: String? = null,      // EPUB文件路径
    val totalChapters: Int = 0,            // 总章节数
    val language: String? = null,            // 语言代码

    val fileSize: Long = 0L,              // 文件大小(字节)
    val sourceFormat: String = "reflow",   // 来源格式
    val totalPages: Int = 0,              // PDF总页数
    val pdfTaskId: String? = null,        // PDF转换任务ID

    // 云端关联字段
    val cloudBookId: Long? = null /* 云端书籍ID */,
    
    // 统一书籍模型字段
    val origin: String = "local-parsed",   // 书籍来源
    val contentHash: String? = null,       // 内容哈希
    
    // 云端封面URL(独立于本地封面)
    val cloudCoverUrl: String? = null /* 云端原始封面URL */,
    
    // 本地缓存书籍ID
    val localCacheBookId: Long? = null,

    // 用户备注
    val remark: String? = null
)
