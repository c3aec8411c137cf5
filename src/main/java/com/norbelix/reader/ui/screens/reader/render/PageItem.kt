package com.norbelix.reader.ui.screens.reader.render

import androidx.compose.ui.text.TextLayoutResult

// ── 页面内的布局单元 ──

/** 页面项：文本段落切片或图片 */
sealed class PageItem {

    /**
     * 文本段落切片
     * 一个段落可能跨多页，每页显示段落的一部分
     * clipTop / clipBottom：绝对 Y 坐标，控制 clipRect 范围
     * drawOffsetY：段落在页面上的起始位置
     */
    data class ParagraphSlice(
        val layoutResult: TextLayoutResult,
        /** 段落在页面上的起始 Y 坐标（即 top padding 之后的位置） */
        val drawOffsetY: Float,
        /** clipRect 顶边坐标 */
        val clipTop: Float,
        /** clipRect 底边坐标 */
        val clipBottom: Float,
        /** 切片的起始字符索引（用于文本选择） */
        val startIndex: Int = 0,
        /** 切片的结束字符索引（用于文本选择） */
        val endIndex: Int = layoutResult.layoutInput.text.length,
        /** 对应的 BookElement 索引，用于映射选区到源文本 */
        val elementIndex: Int = -1,
    ) : PageItem()

    /**
     * 图片项
     * @param yOffset 页面上的起始 Y 坐标
     * @param xOffset 页面上的起始 X 坐标（水平居中）
     * @param width 显示宽度（precise_width_ratio 模式下为原始宽度，自适应模式下为全宽）
     * @param height 显示高度（已根据宽高比计算）
     */
    data class ImageItem(
        val imageUrl: String,
        val yOffset: Float,
        val xOffset: Float = 0f,
        val width: Float,
        val height: Float,
    ) : PageItem()
}
