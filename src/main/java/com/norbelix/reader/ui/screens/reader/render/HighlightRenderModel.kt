package com.norbelix.reader.ui.screens.reader.render

/**
 * 高亮渲染模型：
 * 描述在第几个文字块的哪段偏移上以何种样式、颜色绘制高亮。
 */
data class HighlightRenderModel(
    val clientUuid: String,
    val elementIndex: Int,
    val startOffsetInElement: Int,
    val endOffsetInElement: Int,
    val style: HighlightStyle,
    val color: String
)
