/*
 * Builds the app's Compose theme. NorbeLixTheme chooses a Material color scheme, makes the system
 * bars transparent with icon contrast to match, and publishes extra app colors through static
 * composition locals before wrapping the content in MaterialTheme. The accessor functions read
 * those locals, so outside NorbeLixTheme they return the light defaults. isSystemDark infers
 * darkness from the current Material surface color, not from the device setting.
 */
package com.norbelix.reader.ui.theme

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * The light variants are defaults for reads made outside NorbeLixTheme.
 */
val LocalCardColor = staticCompositionLocalOf { CardBackgroundLight }
/**
 * Static locals recompose the whole subtree under the provider when a value changes, not just the
 * readers. That is acceptable here because the values change only with darkTheme or seedColor.
 */
val LocalDividerColor = staticCompositionLocalOf { DividerLight }
val LocalSectionDividerColor = staticCompositionLocalOf { SectionDividerLight }
val LocalBorderColor = staticCompositionLocalOf { BorderLight }
val LocalPlaceholderColor = staticCompositionLocalOf { PlaceholderLight }
val LocalInputBackgroundColor = staticCompositionLocalOf { InputBackgroundLight }
val LocalLibraryBackground = staticCompositionLocalOf { LibraryBackgroundLight }
val LocalSearchInputBackground = staticCompositionLocalOf { LibrarySearchInputBackgroundLight }
val LocalSearchHintText = staticCompositionLocalOf { LibrarySearchHintLight }
val LocalTabIndicator = staticCompositionLocalOf { LibraryTabIndicatorLight }
val LocalCategoryNavBackground = staticCompositionLocalOf { LibraryCategoryNavBackgroundLight }
val LocalCategoryNavIconInactive = staticCompositionLocalOf { LibraryCategoryNavIconInactiveLight }
val LocalCategoryNavIconActive = staticCompositionLocalOf { LibraryCategoryNavIconActiveLight }
val LocalCategoryNavActiveBackground = staticCompositionLocalOf { LibraryCategoryNavActiveBackgroundLight }
val LocalTopNBadge = staticCompositionLocalOf { LibraryTopNBadgeLight }
val LocalRankOverlay = staticCompositionLocalOf { LibraryRankOverlayLight }
val LocalLevelTagTeal = staticCompositionLocalOf { LibraryLevelTagTealLight }
val LocalDifficultyPalette = staticCompositionLocalOf { DifficultyPaletteLight }
val LocalDefaultCoverPalette = staticCompositionLocalOf { DefaultCoverPaletteLight }

/**
 * Each accessor must be called during composition. It returns the value from the nearest enclosing
 * NorbeLixTheme, or the light default declared above.
 */
@Composable
fun cardBackgroundColor(): Color = LocalCardColor.current
@Composable
fun dividerColor(): Color = LocalDividerColor.current
@Composable
fun sectionDividerColor(): Color = LocalSectionDividerColor.current
@Composable
fun borderColor(): Color = LocalBorderColor.current
@Composable
fun placeholderColor(): Color = LocalPlaceholderColor.current
@Composable
fun inputBackgroundColor(): Color = LocalInputBackgroundColor.current
@Composable
fun libraryBackground(): Color = LocalLibraryBackground.current
@Composable
fun searchInputBackground(): Color = LocalSearchInputBackground.current
@Composable
fun searchHintText(): Color = LocalSearchHintText.current
@Composable
fun tabIndicator(): Color = LocalTabIndicator.current
@Composable
fun categoryNavBackground(): Color = LocalCategoryNavBackground.current
@Composable
fun categoryNavIconInactive(): Color = LocalCategoryNavIconInactive.current
@Composable
fun categoryNavIconActive(): Color = LocalCategoryNavIconActive.current
@Composable
fun categoryNavActiveBackground(): Color = LocalCategoryNavActiveBackground.current
@Composable
fun topNBadge(): Color = LocalTopNBadge.current
@Composable
fun rankOverlay(): Color = LocalRankOverlay.current
@Composable
fun levelTagTeal(): Color = LocalLevelTagTeal.current
@Composable
fun difficultyPalette(): DifficultyPalette = LocalDifficultyPalette.current
@Composable
fun defaultCoverPalette(): List<Color> = LocalDefaultCoverPalette.current

/**
 * Used only when dynamic color is off or the device is below Android 12. Background and surface
 * share the dark card color.
 */
private val DarkColorScheme = darkColorScheme(
    primary = AcademicBlue,
    secondary = AIPurple,
    tertiary = SuccessGreen,
    background = CardBackgroundDark,
    surface = CardBackgroundDark
)

private val LightColorScheme = lightColorScheme(
    primary = AcademicBlue,
    secondary = AIPurple,
    tertiary = SuccessGreen,
    background = Color.White,
    surface = Color.White
)

/**
 * Weighted sum of the raw channels, with no gamma linearization. White gives 1.0, pure red gives
 * 0.299, and mid gray at 0.5 per channel gives 0.5.
 */
private fun Color.luminance(): Float =
    0.299f * red + 0.587f * green + 0.114f * blue

/**
 * Follows whatever scheme is in effect. Inside NorbeLixTheme it tracks the darkTheme argument, or
 * the dynamic surface, rather than the system setting. A surface at exactly 0.5 counts as light.
 */
@Composable
fun isSystemDark(): Boolean = MaterialTheme.colorScheme.surface.luminance() < 0.5f

@Composable
fun NorbeLixTheme(
    theme: ReaderTheme = ReaderTheme.Beige,
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    seedColor: Color? = null,
    content: @Composable () -> Unit
) {
    // The dynamic branch is checked first. On Android 12 and later with dynamicColor true, the
    // fixed schemes, including their primary colors, are ignored.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // LocalView is needed to reach the hosting window and to build the insets controller.
    val view = LocalView.current
    // In layout previews the view's context is not an Activity, so the cast below would fail.
    if (!view.isInEditMode) {
        val systemBarColor = Color.Transparent
        // SideEffect runs after every successful composition. The window settings are therefore
        // reapplied whenever darkTheme changes.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = systemBarColor.toArgb()
            window.navigationBarColor = systemBarColor.toArgb()
            val controller = WindowCompat.getInsetsController(window, view)
            // Light appearance means dark bar icons. A light theme gets dark icons over the
            // transparent bars, and a dark theme gets light icons.
            controller.isAppearanceLightStatusBars = !darkTheme
            controller.isAppearanceLightNavigationBars = !darkTheme
        }
    }

    // A non-null seedColor replaces the card color in both modes. Every other local still follows
    // darkTheme only.
    val cardColor = seedColor ?: if (darkTheme) CardBackgroundDark else CardBackgroundLight

    // Each local picks its Dark or Light variant from darkTheme alone, even when a dynamic
    // Material scheme is active.
    CompositionLocalProvider(
        LocalCardColor provides cardColor,
        LocalDividerColor provides if (darkTheme) DividerDark else DividerLight,
        LocalSectionDividerColor provides if (darkTheme) SectionDividerDark else SectionDividerLight,
        LocalBorderColor provides if (darkTheme) BorderDark else BorderLight,
        LocalPlaceholderColor provides if (darkTheme) PlaceholderDark else PlaceholderLight,
        LocalInputBackgroundColor provides if (darkTheme) InputBackgroundDark else InputBackgroundLight,
        LocalLibraryBackground provides if (darkTheme) LibraryBackgroundDark else LibraryBackgroundLight,
        LocalSearchInputBackground provides if (darkTheme) LibrarySearchInputBackgroundDark else LibrarySearchInputBackgroundLight,
        LocalSearchHintText provides if (darkTheme) LibrarySearchHintDark else LibrarySearchHintLight,
        LocalTabIndicator provides if (darkTheme) LibraryTabIndicatorDark else LibraryTabIndicatorLight,
        LocalCategoryNavBackground provides if (darkTheme) LibraryCategoryNavBackgroundDark else LibraryCategoryNavBackgroundLight,
        LocalCategoryNavIconInactive provides if (darkTheme) LibraryCategoryNavIconInactiveDark else LibraryCategoryNavIconInactiveLight,
        LocalCategoryNavIconActive provides if (darkTheme) LibraryCategoryNavIconActiveDark else LibraryCategoryNavIconActiveLight,
        LocalCategoryNavActiveBackground provides if (darkTheme) LibraryCategoryNavActiveBackgroundDark else LibraryCategoryNavActiveBackgroundLight,
        LocalTopNBadge provides if (darkTheme) LibraryTopNBadgeDark else LibraryTopNBadgeLight,
        LocalRankOverlay provides if (darkTheme) LibraryRankOverlayDark else LibraryRankOverlayLight,
        LocalLevelTagTeal provides if (darkTheme) LibraryLevelTagTealDark else LibraryLevelTagTealLight,
        LocalDifficultyPalette provides if (darkTheme) DifficultyPaletteDark else DifficultyPaletteLight,
        LocalDefaultCoverPalette provides if (darkTheme) DefaultCoverPaletteDark else DefaultCoverPaletteLight,
    ) {
        // MaterialTheme sits inside the provider, so content can read both the Material scheme and
        // the app-specific locals.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}
