package com.norbelix.reader.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 阴影色彩系统 - 黑色半透明阴影
 */
object Shadow {
    // 卡片阴影
    val card: Color = Color(0x1A000000)           // 10%黑

    // 提升元素阴影
    val elevated: Color = Color(0x33000000)       // 20%黑

    // 弹窗阴影
    val dialog: Color = Color(0x4D000000)         // 30%黑
}
