package com.norbelix.reader.ui.screens.library

import androidx.compose.ui.graphics.Color

/**
 * 难度栏 chip 渲染描述；code 为 null 表示“全部”
 */
internal data class DifficultyChipSpec(
    val label: String,
    val code: String? = null,
    val dotColor: Color? = null
)
