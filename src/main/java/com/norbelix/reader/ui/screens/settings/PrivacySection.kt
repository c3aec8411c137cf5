package com.norbelix.reader.ui.screens.settings

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 隐私政策条款数据类
 * [title] 条款标题
 * [icon] 条款图标
 * [content] 条款正文
 */
data class PrivacySection(
    val title: String,
    val icon: ImageVector,
    val content: String
)
