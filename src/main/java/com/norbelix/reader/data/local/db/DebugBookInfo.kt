package com.norbelix.reader.data.local.db

/** Debug query result */
data class DebugBookInfo(
    @androidx.room.ColumnInfo(name = "id")
    val id: Long,
    @androidx.room.ColumnInfo(name = "title")
    val title: String,
    @androidx.room.ColumnInfo(name = "category_code")
    val categoryCode: String?
)
