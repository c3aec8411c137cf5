/*
 * Defines the fixed set of reader themes as singleton subclasses of a sealed class. Each theme
 * carries a string id, page background, text color, display name and a dark flag. The id is the
 * key that fromId maps back to a theme. isDark alone decides which palette toColorScheme derives
 * for the theme.
 */
package com.norbelix.reader.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 云舒阅读器主题色彩定义
 *
 * 每个主题包含：
 * - background: 页面背景色
 * - text: 正文文字色
 * - displayName: 主题显示名称
 * - isDark: 是否深色主题（决定派生色板的取值）
 */
sealed class ReaderTheme(
    val id: String,
    val backgroundColor: Color,
    val textColor: Color,
    val displayName: String,
    val isDark: Boolean
) {
    /**
     * 极简白 - 默认主题，明亮通透
     */
    data object White : ReaderTheme(
        id = "white",
        backgroundColor = Color(0xFFFFFFFF),
        textColor = Color(0xFF1A1A1A),
        displayName = "极简白",
        isDark = false
    )

    /**
     * 护眼绿 - 浅绿背景
     */
    data object Green : ReaderTheme(
        id = "green",
        backgroundColor = Color(0xFFE0F2F1),
        textColor = Color(0xFF2D3436),
        displayName = "护眼绿",
        isDark = false
    )

    /**
     * 杏仁黄 - 暖黄色调
     */
    data object Beige : ReaderTheme(
        id = "beige",
        backgroundColor = Color(0xFFFDF6E3),
        textColor = Color(0xFF2C3E50),
        displayName = "杏仁黄",
        isDark = false
    )

    /**
     * 深海蓝 - 深色海蓝背景
     */
    data object Blue : ReaderTheme(
        id = "blue",
        backgroundColor = Color(0xFF2C3E50),
        textColor = Color(0xFFECF0F1),
        displayName = "深海蓝",
        isDark = true
    )

    /**
     * 极夜黑 - 纯深色
     */
    data object Dark : ReaderTheme(
        id = "dark",
        backgroundColor = Color(0xFF1A1A1A),
        textColor = Color(0xFFD1D1D1),
        displayName = "极夜黑",
        isDark = true
    )

    /**
     * all() lists Beige first rather than the White fallback, so list order is not default order.
     * fromId sends any unmatched id, including an empty one, to White and never fails; for
     * example, fromId("sepia") returns White.
     */
    companion object {
        /**
         * 获取所有可用主题
         */
        fun all(): List<ReaderTheme> = listOf(Beige, White, Green, Blue, Dark)

        /**
         * 根据 ID 获取主题
         */
        fun fromId(id: String): ReaderTheme = when (id) {
            "white" -> White
            "green" -> Green
            "beige" -> Beige
            "blue" -> Blue
            "dark" -> Dark
            else -> White
        }
    }
}
