/*
 * Splits a chapter's text and image elements into fixed-height pages of drawable items. Each text
 * element is measured, then its lines are walked while a running used height grows, and the
 * paragraph is cut into ParagraphSlice pieces wherever the next line would not fit. Images are
 * sized first and placed whole, moving to a fresh page when they overflow a page that already
 * holds items. The local helpers share pages, currentItems and usedHeight with the main loop, and
 * newPage does not reset usedHeight, so each caller zeroes it right after. Every stored Y value is
 * a page coordinate that already includes topPadding.
 */
package com.norbelix.reader.ui.screens.reader.render

import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import com.norbelix.reader.data.model.BookElement

object PaginationEngine {

    /**
     * 将 BookElement 列表分页为 Page 列表
     *
     * @param chapterTitle 章节标题（元素为空且标题为空时返回一个空页）
     * @param textMeasurer Compose 文本测量器
     * @param screenWidth 屏幕宽度
     * @param screenHeight 完整屏幕高度（内部扣除 top/bottom padding 作为文本区域高度）
     * @param textStyle 段落文本样式
     * @param titleStyle 章节标题样式
     * @param horizontalPadding 左右内边距
     * @param topPadding 顶部内边距
     * @param bottomPadding 底部内边距
     * @param paragraphSpacing 段落间距（px）
     * @param titleBottomSpacing 标题底部间距（px）
     */
    fun paginate(
        elements: List<BookElement>,
        chapterTitle: String?,
        textMeasurer: TextMeasurer,
        screenWidth: Float,
        screenHeight: Float,
        textStyle: TextStyle,
        titleStyle: TextStyle,
        horizontalPadding: Float = 48f,
        topPadding: Float = 200f,
        bottomPadding: Float = 100f,
        paragraphSpacing: Float = 40f,
        titleBottomSpacing: Float = 60f,
    ): List<Page> {
        // A chapter with neither content nor title still yields exactly one empty page.
        if (elements.isEmpty() && chapterTitle.isNullOrEmpty()) {
            return listOf(Page(0, emptyList()))
        }

        // With the defaults, a 1080 by 1920 screen gives a content area of 984 by 1620.
        val contentWidth = (screenWidth - 2 * horizontalPadding).coerceAtLeast(1f)
        val contentHeight = screenHeight - topPadding - bottomPadding

        val pages = mutableListOf<Page>()
        var currentItems = mutableListOf<PageItem>()
        var usedHeight = 0f  // 已用高度（从 0 开始，不含 topPadding）

        // Stretches a trailing slice's clipBottom down to topPadding + usedHeight, so spacing
        // added after it stays inside its clip. On an empty page this does nothing, so no blank
        // page is emitted.
        fun newPage() {
            if (currentItems.isNotEmpty()) {
                val last = currentItems.last()
                val lastEnd = topPadding + usedHeight
                if (last is PageItem.ParagraphSlice && lastEnd > last.clipBottom) {
                    currentItems[currentItems.lastIndex] = last.copy(clipBottom = lastEnd)
                }
                pages += Page(pages.size, currentItems.toList())
                currentItems = mutableListOf()
            }
        }

        fun splitAndCreateSlices(result: TextLayoutResult, elementIndex: Int = -1) {
            var slicesStartUsedHeight = usedHeight
            var sliceStartLine = 0
            val taLines = result.lineCount
            for (i in 0 until taLines) {
                val lineTop = result.getLineTop(i)
                val lineBottom = result.getLineBottom(i)
                val lineHeight = lineBottom - lineTop
                // If the break falls on sliceStartLine, no slice is emitted, so a paragraph whose
                // first line does not fit moves wholly to the next page. On an already empty page
                // a line taller than contentHeight stays and overflows.
                if (usedHeight + lineHeight > contentHeight) {
                    // 先创建当前累加行的切片（不换页）
                    if (i > sliceStartLine) {
                        val ct = result.getLineTop(sliceStartLine)
                        val cb = result.getLineBottom(i - 1)
                        val sliceHeight = cb - ct
                        // drawOffsetY subtracts the slice's first line top so that line lands on
                        // clipTop; with ct 840 and drawOffset 200, the layout is drawn from -640.
                        val drawOffset = topPadding + slicesStartUsedHeight
                        // startIndex and endIndex cover only this slice's lines, so text selection
                        // can map them back.
                        currentItems += PageItem.ParagraphSlice(
                            layoutResult = result,
                            drawOffsetY = drawOffset - ct,
                            clipTop = drawOffset,
                            clipBottom = drawOffset + sliceHeight,
                            startIndex = result.getLineStart(sliceStartLine),
                            endIndex = result.getLineEnd(i - 1).coerceAtMost(result.layoutInput.text.text.length),
                            elementIndex = elementIndex,
                        )
                    }
                    // 再换页，新段落切片从当前行开始
                    newPage()
                    // The overflowing line i starts the next slice at the top of the new page and
                    // is counted by the addition below.
                    slicesStartUsedHeight = 0f
                    usedHeight = 0f
                    sliceStartLine = i
                }
                usedHeight += lineHeight
            }
            // 最后一段切片
            if (sliceStartLine < result.lineCount) {
                val ct = result.getLineTop(sliceStartLine)
                val cb = result.getLineBottom(result.lineCount - 1)
                val sliceHeight = cb - ct
                val drawOffset = slicesStartUsedHeight + topPadding
                currentItems += PageItem.ParagraphSlice(
                    layoutResult = result,
                    drawOffsetY = drawOffset - ct,
                    clipTop = drawOffset,
                    clipBottom = drawOffset + sliceHeight,
                    startIndex = result.getLineStart(sliceStartLine),
                    endIndex = result.layoutInput.text.text.length,
                    elementIndex = elementIndex,
                )
            }
        }

        // ── 章节标题 ──
        // Chapter content already starts with its title as a text element (catalogue, PDF and TXT
        // chapters alike), so the title is placed only on a chapter that has no elements.
        if (elements.isEmpty() && !chapterTitle.isNullOrEmpty()) {
            val titleResult = textMeasurer.measure(
                text = chapterTitle,
                style = titleStyle,
                constraints = Constraints(maxWidth = contentWidth.toInt()),
            )
            splitAndCreateSlices(titleResult)
            usedHeight += titleBottomSpacing
        }

        // ── 正文内容 ──
        elements.forEachIndexed { index, element ->
            when (element) {
                is BookElement.Text -> {
                    val effectiveStyle = if (element.isBold) {
                        textStyle.copy(fontWeight = FontWeight.Bold)
                    } else {
                        textStyle
                    }
                    val result = textMeasurer.measure(
                        text = element.content,
                        style = effectiveStyle,
                        constraints = Constraints(maxWidth = contentWidth.toInt()),
                    )
                    // Spacing is added only between elements, never after the last one. It may
                    // push usedHeight past contentHeight, and the next element's first line then
                    // triggers the break.
                    splitAndCreateSlices(result, elementIndex = index)
                    if (index < elements.lastIndex) {
                        usedHeight += paragraphSpacing
                    }
                }

                is BookElement.Image -> {
                    // Ratios outside the open range 0.05 to 20 are dropped and fall back to the
                    // default height.
                    val safeRatio = element.aspectRatio?.takeIf { it > 0.05f && it < 20f }
                    // precise_width_ratio 模式: 使用原始宽度 (< 70%), 否则强制全宽
                    val displayWidth = if (element.preciseWidth == true && element.widthRatio != null) {
                        val w = element.widthRatio!!
                        if (w < 0.7f) (contentWidth * w).coerceIn(1f, contentWidth) else contentWidth
                    } else {
                        contentWidth
                    }
                    // precise 模式下 h = w / ratio，否则 h = w * ratio
                    val displayHeight = if (safeRatio != null) {
                        if (element.preciseWidth == true) {
                            displayWidth / safeRatio
                        } else {
                            displayWidth * safeRatio
                        }
                    } else {
                        displayWidth * 0.667f  // 默认宽高比
                    }
                    // 高度截断(竖版长图)
                    val finalDisplaySize = if (element.preciseWidth != true && displayHeight > contentHeight && contentHeight > 0) {
                        val scale = contentHeight / displayHeight
                        Pair(displayWidth * scale, contentHeight)
                    } else {
                        Pair(displayWidth, displayHeight)
                    }
                    val finalDisplayWidth = finalDisplaySize.first
                    val finalDisplayHeight = finalDisplaySize.second
                    // xOffset is measured from the content area's left edge without
                    // horizontalPadding, unlike yOffset; a width of 810 gives (984 - 810) / 2 =
                    // 87.
                    val xOffset = if (finalDisplayWidth < contentWidth) (contentWidth - finalDisplayWidth) / 2f else 0f

                    // Images are never split. A page break happens only if the page already has
                    // items, so an image on an empty page is placed even when taller than the
                    // area.
                    if (usedHeight + finalDisplayHeight > contentHeight && currentItems.isNotEmpty()) {
                        newPage()
                        usedHeight = 0f
                    }
                    currentItems += PageItem.ImageItem(
                        imageUrl = element.imageUrl,
                        yOffset = topPadding + usedHeight,
                        xOffset = xOffset,
                        width = finalDisplayWidth,
                        height = finalDisplayHeight,
                    )
                    usedHeight += finalDisplayHeight
                    if (index < elements.lastIndex) {
                        usedHeight += paragraphSpacing
                    }
                }
            }
        }

        // 最后一页（回写 clipBottom）
        if (currentItems.isNotEmpty()) {
            newPage()
        }

        return pages
    }
}
