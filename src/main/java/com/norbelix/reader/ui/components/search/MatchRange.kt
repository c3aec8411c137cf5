package com.norbelix.reader.ui.components.search

/**
 * 高亮匹配范围数据类
 */
data class MatchRange(
    val start: Int,
    val end: Int,
    val text: String
)
