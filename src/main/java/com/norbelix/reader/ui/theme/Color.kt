/*
 * Declares the app's theme colors as top-level constants: brand and semantic hues, shimmer and
 * overlay tones, Light/Dark pairs for surfaces, dividers, inputs and the library channel, two
 * difficulty palettes, cover gradient lists and bottom-navigation colors. Several values are built
 * from others, either by aliasing or through copy(alpha = …), so editing a base color such as
 * AcademicBlue or SuccessGreen also changes the values derived from it.
 */
package com.norbelix.reader.ui.theme

import androidx.compose.ui.graphics.Color

// 1. 品牌主色调 (Brand Colors)
val AcademicBlue = Color(0xFF2C3E50) // Deep Blue
val AIPurple = Color(0xFF8B5CF6)    // Purple
val AIPurpleLight = Color(0xFFEDE9FE) // Pale purple behind part-of-speech tags and bullet dots
val SoftBeige = Color(0xFFFDF6E3)    // Light Background
val PaperWhite = Color(0xFFFFFFFF)

// 2. 功能语义色 (Semantic Colors)
val SuccessGreen = Color(0xFF10B981) // Emerald
val WarningOrange = Color(0xFFF59E0B)   // Amber
val ErrorRed = Color(0xFFEF4444)     // Soft Red
val TextGray = Color(0xFF6B7280)     // Secondary text

// 3. 动画组件专用
val AnimatedSurface = Color(0xFFF8F9FA)
/**
 * ARGB with alpha byte 0x0A, about 4% black: a faint tint laid over content rather than a solid
 * fill.
 */
val PressedOverlay = Color(0x0A000000)
val ShimmerBase = Color(0xFFE8E8E8)
val ShimmerHighlight = Color(0xFFF5F5F5)
val ShimmerDark = Color(0xFFDDDDDD)

// 卡片背景色 (Light/Dark)
val CardBackgroundLight = Color(0xFFFFFFFF)
val CardBackgroundDark = Color(0xFF1C1C1E)

// 分隔与边框
val DividerLight = Color(0xFFF0F0F0)
val DividerDark = Color(0xFF2A2A2C)
val SectionDividerLight = Color(0xFFF4F5F7)
val SectionDividerDark = Color(0xFF2C2C2E)
val BorderLight = Color(0xFFEEEEEE)
val BorderDark = Color(0xFF333333)

// 占位与输入
val PlaceholderLight = Color(0xFFF0F0F0)
val PlaceholderDark = Color(0xFF2A2A2C)
val InputBackgroundLight = Color(0xFFF4F5F7)
val InputBackgroundDark = Color(0xFF2C2C2E)

// 书城频道专用色（Light/Dark）
val LibraryBackgroundLight = Color(0xFFF7F7F7)
val LibraryBackgroundDark = Color(0xFF000000)
/**
 * copy(alpha) swaps the opaque alpha for 0.6f, so the search field lets the library background
 * show through.
 */
val LibrarySearchInputBackgroundLight = Color(0xFFE5E7EB).copy(alpha = 0.6f)
val LibrarySearchInputBackgroundDark = Color(0xFF1C1C1E).copy(alpha = 0.9f)
val LibrarySearchHintLight = Color(0xFF9CA3AF)
val LibrarySearchHintDark = Color(0xFF8E8E93)
val LibraryTabIndicatorLight = Color(0xFF14B8A6)
val LibraryTabIndicatorDark = Color(0xFF2DD4BF)
val LibraryCategoryNavBackgroundLight = Color(0xFFECEFF1)
val LibraryCategoryNavBackgroundDark = Color(0xFF1C1C1E)
val LibraryCategoryNavIconInactiveLight = Color(0xFF607D8B)
val LibraryCategoryNavIconInactiveDark = Color(0xFF9E9E9E)
val LibraryCategoryNavIconActiveLight = Color(0xFFFF5722)
val LibraryCategoryNavIconActiveDark = Color(0xFFFF7043)
val LibraryCategoryNavActiveBackgroundLight = Color(0xFFFFF3E0)
val LibraryCategoryNavActiveBackgroundDark = Color(0xFF3E2723)
val LibraryTopNBadgeLight = Color(0xFFEF4444)
/**
 * Both modes use the same red, the same value as ErrorRed, so the badge looks the same under
 * either theme.
 */
val LibraryTopNBadgeDark = Color(0xFFEF4444)
/**
 * Light mode darkens the cover with a 55% black scrim, while dark mode only lifts it with 10%
 * white.
 */
val LibraryRankOverlayLight = Color.Black.copy(alpha = 0.55f)
val LibraryRankOverlayDark = Color.White.copy(alpha = 0.1f)
val LibraryLevelTagTealLight = Color(0xFF14B8A6).copy(alpha = 0.12f)
val LibraryLevelTagTealDark = Color(0xFF2DD4BF).copy(alpha = 0.22f)

// 难度标签配色（Light/Dark）
val DifficultyPaletteLight = DifficultyPalette(
    easyBackground = SuccessGreen.copy(alpha = 0.18f),
    easyText = Color(0xFF047857),
    mediumBackground = WarningOrange.copy(alpha = 0.18f),
    mediumText = Color(0xFFB45309),
    hardBackground = ErrorRed.copy(alpha = 0.18f),
    hardText = Color(0xFFB91C1C)
)

/**
 * Unlike the light palette, these backgrounds use fixed lighter hues at 22% alpha rather than the
 * semantic constants, so changing SuccessGreen, WarningOrange or ErrorRed affects only
 * DifficultyPaletteLight.
 */
val DifficultyPaletteDark = DifficultyPalette(
    easyBackground = Color(0xFF34D399).copy(alpha = 0.22f),
    easyText = Color(0xFF6EE7B7),
    mediumBackground = Color(0xFFFB923C).copy(alpha = 0.22f),
    mediumText = Color(0xFFFDBA74),
    hardBackground = Color(0xFFF87171).copy(alpha = 0.22f),
    hardText = Color(0xFFFCA5A5)
)

// 默认封面渐变色（Light/Dark）
val DefaultCoverPaletteLight = listOf(
    Color(0xFF0F2820),
    Color(0xFF1B5E20),
    Color(0xFF2E7D32),
    Color(0xFF388E3C)
)

/**
 * Both cover lists hold four stops ordered from darkest to lightest; the dark-mode stops are
 * lighter overall than the light-mode ones.
 */
val DefaultCoverPaletteDark = listOf(
    Color(0xFF1A3A2A),
    Color(0xFF2D5C3E),
    Color(0xFF4A7E5A),
    Color(0xFF6BA87B)
)

// 菜单色
val MenuBackground = Color(0xFFFFFBFE)
val MenuHover = Color(0xFFF5F5F5)
val MenuSelected = Color(0xFFE8E8F0)

// 底部导航栏颜色
val NavSelected = AcademicBlue
val NavUnselected = Color(0xFF9CA3AF)
val NavIndicator = Color(0xFFE8EAF6)
/**
 * Fully qualified, but the same Compose Color type that is imported above.
 */
val NavBackgroundColor = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.9f)
val NavBackgroundDark = androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.8f)
val NavBorderColor = androidx.compose.ui.graphics.Color.Gray.copy(alpha = 0.1f)
val NavBorderDark = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.05f)
/**
 * Chains through NavSelected to AcademicBlue; top-level vals in one file initialize in textual
 * order, so a source must stay declared above its alias.
 */
val NavActiveColor = NavSelected
val NavInactiveColor = androidx.compose.ui.graphics.Color.Gray.copy(alpha = 0.6f)
/**
 * In dark mode, active items are opaque white and inactive ones are white at 30% alpha.
 */
val NavActiveDark = androidx.compose.ui.graphics.Color.White
val NavInactiveDark = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.3f)
