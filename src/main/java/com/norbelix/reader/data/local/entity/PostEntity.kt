package com.norbelix.reader.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 动态实体
 *
 * 用途：
 *   - 离线缓存动态列表
 */
@Entity(
    tableName = "post_cache",
    indices = [Index("authorId"), Index("bookId"), Index("createdAt")]
)
/**
 * Keyed by post id alone, so each post has one row whatever userId holds. The createdAt index
 * sorts text, not time; cachedAt is stamped at construction.
 */
data class PostEntity(
    @PrimaryKey
    val id: Long,
    val authorId: Long,
    val content: String,
    val imageUrls: String, // JSON 序列化的 List<String>
    
    val bookId: Long? = null,
    val bookTitle: String? = null,
    val bookCover: String? = null,
    val bookAuthor: String? = null,
    
    val likesCount: Int = 0,
    val commentsCount: Int = 0,
    val sharesCount: Int = 0,
    
    val createdAt: String? = null,
    val updatedAt: String? = null,
    
    // 作者信息
    val username: String? = null,
    val avatar: String? = null,
    val bio: String? = null,
    
    val cachedAt: Long = System.currentTimeMillis(),
    
    // 所属用户 ID
    val userId: Long = 0
)
