package com.norbelix.reader.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

/**
 * 云舒阅读器形状系统 - 圆角和边框
 *
 * 多级圆角系统，
 * 与 Material 3 Shapes 体系对齐。
 *
 * 使用方式：
 * - MaterialTheme.shapes.medium  → 标准卡片
 * - MaterialTheme.shapes.large   → 弹窗/底部抽屉
 * - RoundedCornerShape(Medium)   → 按钮等局部圆角
 */

// ════════════════════════════════════════════════════════════
// 圆角尺寸定义
// ════════════════════════════════════════════════════════════

/** 极小圆角 - 细小元素、Chip */
val ExtraSmall = 4.dp

/** 小圆角 - 输入框、小卡片 */
val Small = 8.dp

/** 中圆角 - 标准卡片、按钮 */
val Medium = 12.dp

/** 大圆角 - 弹窗、底部抽屉 */
val Large = 16.dp

/** 超大圆角 - 全屏卡片、强调元素 */
val ExtraLarge = 24.dp

// ════════════════════════════════════════════════════════════
// Material 3 Shapes 映射
// ════════════════════════════════════════════════════════════

val NorbeLixShapes = Shapes(
    extraSmall = RoundedCornerShape(ExtraSmall),
    small = RoundedCornerShape(Small),
    medium = RoundedCornerShape(Medium),
    large = RoundedCornerShape(Large),
    extraLarge = RoundedCornerShape(ExtraLarge)
)
