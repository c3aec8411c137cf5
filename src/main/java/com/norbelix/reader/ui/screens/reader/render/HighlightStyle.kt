package com.norbelix.reader.ui.screens.reader.render

/**
 * 高亮样式
 */
enum class HighlightStyle {
    MARKER, // 涂抹高亮
    UNDERLINE, // 下划线
    SQUIGGLE, // 波浪线
    SIDE_LINE, // 侧边线
    HIGHLIGHTER // 荧光笔
}
