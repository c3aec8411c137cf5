/*
 * Draws a fixed-height bottom navigation bar whose fill, border and shadow follow the system dark
 * or light setting. The 80dp height is exposed through getBottomNavReservedHeight, so other
 * layouts can reserve the same space. Each Screen in items becomes one equally wide entry, with
 * its icon and label taken from NavigationIcons. A tap reaches onTabSelected only when it picks a
 * tab other than currentTab.
 */
package com.norbelix.reader.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.navigation.bottomNavItems
import com.norbelix.reader.ui.theme.cardBackgroundColor

/**
 * 底部导航高度常量
 */
private val BottomNavReservedHeight = 80.dp

/**
 * 获取底部导航栏高度（dp）
 */
fun getBottomNavReservedHeight(): Dp = BottomNavReservedHeight

/**
 * 底部导航栏组件
 *
 * 支持明/暗两种主题的导航栏，具有以下特性：
 * 1. 简单的点击切换功能
 * 2. 无滑动支持，固定显示所有导航项
 * 3. 微妙的边框和阴影
 */
@Composable
fun BottomNavigationBar(
    currentTab: Screen,
    onTabSelected: (Screen) -> Unit,
    modifier: Modifier = Modifier,
    items: List<Screen> = bottomNavItems
) {
    // This is read once per composition and reused for the border, the shadow and every item, so
    // all parts switch theme together.
    val isDarkTheme = isSystemInDarkTheme()
    val cardColor = cardBackgroundColor()

    // 边框颜色
    val borderColor = if (isDarkTheme) {
        Color.White.copy(alpha = 0.05f)
    } else {
        Color.Gray.copy(alpha = 0.1f)
    }

    // 阴影颜色
    val shadowColor = if (isDarkTheme) {
        // The dark theme gets a stronger shadow color here and, below, an elevation of 8dp instead
        // of 2dp.
        Color.Black.copy(alpha = 0.3f)
    } else {
        Color.Black.copy(alpha = 0.1f)
    }

    // Padding is applied last, so it insets only the content. Of the 80dp height, 8dp at the top
    // and 16dp at the bottom leave 56dp for the row, while the fill and border cover the whole
    // box.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(BottomNavReservedHeight)
            .background(cardColor)
            .border(
                width = 1.dp,
                color = borderColor,
                shape = RoundedCornerShape(0.dp)
            )
            .shadow(
                elevation = if (isDarkTheme) 8.dp else 2.dp,
                shape = RoundedCornerShape(0.dp),
                spotColor = shadowColor,
                ambientColor = shadowColor
            )
            .padding(
                start = 0.dp,
                top = 8.dp,
                end = 0.dp,
                bottom = 16.dp
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            items.forEach { screen ->
                val isSelected = currentTab == screen
                // Every entry has weight 1f, so the row's width is split equally; with four
                // screens, each gets a quarter.
                EnhancedNavigationItem(
                    icon = NavigationIcons.getIconForScreen(screen),
                    label = NavigationIcons.getLabelForScreen(screen),
                    selected = isSelected,
                    onDark = isDarkTheme,
                    onClick = {
                        if (currentTab != screen) {
                            // Tapping the tab that is already selected does nothing, so callers
                            // never receive the current screen again.
                            onTabSelected(screen)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    0
                )
            }
        }
    }
}
