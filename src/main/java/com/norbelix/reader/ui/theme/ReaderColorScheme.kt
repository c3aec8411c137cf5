/*
 * Derives a semantic color palette from a ReaderTheme and shares it through the Compose tree.
 * toColorScheme copies the theme's background and text colors and fills the other four slots with
 * fixed neutrals chosen only by isDark. A provider for LocalReaderColorScheme must sit above any
 * caller of readerColorScheme(), or the read throws.
 */
package com.norbelix.reader.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * 阅读器语义色板
 *
 * 基于 ReaderTheme 派生的语义色彩。
 * 通过 LocalReaderColorScheme 在 Compose 树中传播。
 */
data class ReaderColorScheme(
    val background: Color,
    val onBackground: Color,
    val secondaryText: Color,
    val divider: Color,
    val cardBackground: Color,
    val inputBackground: Color
)

/**
 * 阅读器色彩方案的 CompositionLocal
 */
val LocalReaderColorScheme = staticCompositionLocalOf<ReaderColorScheme> {
    /**
     * No default palette exists: reading the local without a provider fails at runtime with
     * IllegalStateException.
     */
    error("LocalReaderColorScheme not provided")
}

/**
 * 从 ReaderTheme 推导完整的语义色彩方案
 *
 * 浅色主题：secondary/divider/card/input 使用浅色中性色
 * 深色主题：secondary/divider/card/input 使用深色调对应色值
 */
fun ReaderTheme.toColorScheme(): ReaderColorScheme =
    if (isDark) {
        // Blue and Dark both take this branch, so they share these grey slots and differ only in
        // background and text.
        ReaderColorScheme(
            background = backgroundColor,
            onBackground = textColor,
            secondaryText = Color(0xFFAAAAAA),
            divider = Color(0xFF2C2C2E),
            cardBackground = Color(0xFF1E1E1E),
            inputBackground = Color(0xFF2C2C2E),
        )
    } else {
        // White, Green and Beige share these light neutrals.
        ReaderColorScheme(
            background = backgroundColor,
            onBackground = textColor,
            secondaryText = Color(0xFF666666),
            divider = Color(0xFFEEEEEE),
            cardBackground = Color(0xFFFAFAFA),
            inputBackground = Color(0xFFF4F5F7),
        )
    }

/**
 * 获取当前作用域内的阅读器色彩方案
 */
@Composable
fun readerColorScheme(): ReaderColorScheme = LocalReaderColorScheme.current
