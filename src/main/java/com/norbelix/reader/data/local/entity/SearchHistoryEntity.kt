/*
 * Room table of past search queries with result counts; the search time is stored in the indexed
 * searchedAt column.
 */
package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 搜索历史实体
 *
 * 记录用户在搜索中输入的关键词历史。
 */
@Entity(
    tableName = "search_history",
    indices = [Index("searchedAt")]
)
/**
 * Leaving id at 0 lets Room generate the key on insert.
 */
data class SearchHistoryEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    val query: String,                      // 搜索关键词
    @ColumnInfo(name = "searchedAt") val timestamp: Long = System.currentTimeMillis(),
    val resultCount: Int = 0                // 搜索结果数量
)
