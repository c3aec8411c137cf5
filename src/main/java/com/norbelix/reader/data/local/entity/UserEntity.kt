/*
 * Caches a user's profile and reading statistics in Room, keyed by userId; lastUpdated, stored as
 * cloudSyncedAt, dates the row, and the check methods compare its age against two thresholds.
 */
package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 用户缓存实体
 *
 * 用户详情缓存表，存储用户基本信息和统计数据。
 *
 * 缓存策略：
 * - 超过30分钟未更新视为过期
 * - 超过1小时未更新视为陈旧
 */
@Entity(tableName = "users")
data class UserEntity(
    /** 用户ID（主键） */
    @PrimaryKey
    @ColumnInfo(name = "userId") val id: Long,

    /** 用户名 */
    val username: String,

    /** 手机号（可选） */
    val phone: String? = null,

    /** 头像URL */
    val avatarUrl: String? = null,

    /** 个人简介 */
    val bio: String? = null,

    /** 累计阅读时长 */
    val totalReadingTime: Long = 0L,

    /** 已获成就数量 */
    val achievementsCount: Int = 0,

    /** 最后更新时间戳（毫秒），用于缓存过期判断 */
    @ColumnInfo(name = "cloudSyncedAt") val lastUpdated: Long = System.currentTimeMillis()
) {
    /**
     * 判断缓存是否已过期（超过30分钟未更新）
     */
    fun isCacheExpired(): Boolean {
        // The comparison is strict: at exactly 30 minutes (1,800,000 ms) the row is not expired,
        // so isCacheFresh still returns true.
        val ageMs = System.currentTimeMillis() - lastUpdated
        return ageMs > CACHE_FRESH_THRESHOLD_MS
    }

    /**
     * 判断缓存是否已陈旧（超过1小时未更新）
     */
    fun isCacheStale(): Boolean {
        // A row 45 minutes old is expired but not stale; past 3,600,000 ms it is both.
        val ageMs = System.currentTimeMillis() - lastUpdated
        return ageMs > CACHE_STALE_THRESHOLD_MS
    }

    /**
     * 判断缓存是否新鲜（30分钟内）
     */
    fun isCacheFresh(): Boolean = !isCacheExpired()

    /**
     * Both thresholds are in milliseconds, and the stale one is twice the fresh one.
     */
    companion object {
        /** 缓存新鲜阈值：30分钟（毫秒） */
        const val CACHE_FRESH_THRESHOLD_MS = 30L * 60L * 1000L

        /** 缓存陈旧阈值：1小时（毫秒） */
        const val CACHE_STALE_THRESHOLD_MS = 60L * 60L * 1000L
    }
}
