package com.norbelix.reader.data.local.db

/** Category statistics: (category_code, count) */
data class CategoryCount(
    @androidx.room.ColumnInfo(name = "category_code")
    val categoryCode: String,
    @androidx.room.ColumnInfo(name = "count")
    val count: Int
)
