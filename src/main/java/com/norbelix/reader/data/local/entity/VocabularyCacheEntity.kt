/*
 * Room maps this class to one row of the vocabulary_cache table, holding one word for one user
 * along with its translation, context and review-tracking values. The id is stored in the wordId
 * column, and userId is indexed so queries that filter by user can use the index.
 */
package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The primary key has no autoGenerate, so every instance needs a caller-supplied id. Each
 * timestamp default reads the clock on its own when the object is built, so createdAt, updatedAt
 * and cachedAt may differ by a few milliseconds.
 */
@Entity(tableName = "vocabulary_cache")
data class VocabularyCacheEntity(
    @PrimaryKey
    @ColumnInfo(name = "wordId") val id: Long,
    @ColumnInfo(index = true)
    val userId: Long,
    val word: String,
    val memoryStrength: Int = 0,
    val translation: String? = null,            // 翻译
    val contextSentence: String? = null,        // 上下文例句
    val sourceBookId: Long? = null,
    @ColumnInfo(name = "collectedAt") val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val nextReviewAt: Long? = null,             // 下次复习时间
    val easeFactor: Double = 2.5,               // ease factor
    val reviewCount: Int = 0,                   // 复习次数
    val correctCount: Int = 0,                  // 正确次数
    val intervalDays: Int = 1,                  // 当前间隔天数
    val masteryLevel: Int = 0,                  // 掌握等级
    val audioUrl: String? = null,               // 发音音频URL
    val definitions: String? = null,            // 词义
    val exampleSentences: String? = null,       // 例句
    val lastReviewAt: Long? = null,             // 最后复习时间
    val cachedAt: Long = System.currentTimeMillis()
)
