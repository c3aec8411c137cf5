/*
 * Room entity caching one post per row in the posts table, with the linked book and author details
 * flattened into columns so a cached list needs no joins. Image URLs are stored as one serialized
 * string, and author_id, book_id and createdAt are indexed for queries on them.
 */
package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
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
    tableName = "posts",
    indices = [Index("author_id"), Index("book_id"), Index("createdAt")]
)
/**
 * Rows are keyed only by id. likesCount is stored in the like_total column, and cachedAt defaults
 * to the time the object is built, in milliseconds.
 */
data class PostEntity(
    @PrimaryKey
    val id: Long,
    @ColumnInfo(name = "author_id") val authorId: Long,
    val content: String,
    val imageUrls: String, // JSON 序列化的 List<String>
    
    @ColumnInfo(name = "book_id") val bookId: Long? = null,
    val bookTitle: String? = null,
    val bookCover: String? = null,
    val bookAuthor: String? = null,
    
    @ColumnInfo(name = "like_total") val likesCount: Int = 0,
    val commentsCount: Int = 0,
    val sharesCount: Int = 0,
    
    val createdAt: String? = null,
    val updatedAt: String? = null,
    
    // 作者信息
    val username: String? = null,
    val avatar: String? = null,
    val bio: String? = null,
    
    @ColumnInfo(name = "cached_at") val cachedAt: Long = System.currentTimeMillis(),
    
    // 所属用户 ID
    @ColumnInfo(name = "user_id") val userId: Long = 0,

    // 排序权重 / 是否评论
    @ColumnInfo(name = "lamport_avg") val lamportAvg: Double = 0.0,
    @ColumnInfo(name = "is_comment") val isComment: Boolean = false
)
