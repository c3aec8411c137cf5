package com.norbelix.reader.ui.screens.reader.render

// ── 选择状态 ──

/**
 * 文本选择状态管理
 *
 * @property startItemIndex 选择起点的 items 索引
 * @property startOffset 选择起点在段落中的字符偏移
 * @property endItemIndex 选择终点的 items 索引
 * @property endOffset 选择终点在段落中的字符偏移
 */
data class SelectionState(
    val startItemIndex: Int = 0,
    val startOffset: Int = 0,
    val endItemIndex: Int = 0,
    val endOffset: Int = 0,
    val isActive: Boolean = false,
)
