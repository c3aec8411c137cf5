package com.norbelix.reader.ui.screens.reader

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * 上下滚动型模式的排版参数：正文/标题样式、屏幕尺寸、边距、段间距，
 * 以及排版所用的字体解析器、Density 与布局方向。
 */
internal data class VerticalLayoutSpec(
    val textStyle: TextStyle,
    val titleStyle: TextStyle,
    val screenWidth: Float,
    val screenHeight: Float,
    val horizontalPadding: Float,
    val topPadding: Float,
    val bottomPadding: Float,
    val paragraphSpacing: Float,
    val fontFamilyResolver: FontFamily.Resolver,
    val density: Density,
    val layoutDirection: LayoutDirection,
)
