/*
 * Draws the highlights of saved notes for a PDF page onto a Compose DrawScope, and keeps no state
 * between calls. drawHighlight turns the colour name into a colour, clamps the character range to
 * the list and takes a sublist. It then sends that sublist to one private drawer chosen by the
 * style string. Each drawer maps character boxes to the screen through
 * PdfCoordTransform.pdfToScreen, and scales widths and heights by totalScale. Underline and
 * squiggle draw one mark per text line, side line draws one mark for the whole range, and the
 * block styles draw one rectangle per character.
 */
package com.norbelix.reader.ui.screens.reader.render.pdf

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke

/**
 * PDF 笔记高亮渲染器 ✨
 *
 * 在 Canvas 上绘制已保存笔记的高亮：
 * - 遍历 [chars] 子列表，取每个字符的 [PdfChar.x]/[PdfChar.y]/[PdfChar.w]/[PdfChar.h]
 * - 经 [PdfCoordTransform] 转换为屏幕坐标
 * - 按风格绘制色块、下划线、波浪线或侧线
 *
 * 颜色映射：
 * - yellow  → #FFD54F
 * - blue    → #64B5F6
 * - green   → #81C784
 * - red     → #E57373
 * - purple  → #BA68C8
 */
internal object PdfHighlightRenderer {

    /** MARKER 透明度，让 PDF 文字透出。 */
    private const val MARKER_ALPHA = 0.35f

    /** HIGHLIGHTER 透明度。 */
    private const val HIGHLIGHTER_ALPHA = 0.5f

    /** HIGHLIGHTER 色块占字符高度的比例（贴底部）。 */
    private const val HIGHLIGHTER_BOTTOM_RATIO = 0.6f

    /**
     * 颜色字典（ARGB 长值）。
     */
    fun resolveColor(name: String): Color = when (name) {
        "yellow" -> Color(0xFFFFD54F)
        "blue"   -> Color(0xFF64B5F6)
        "green"  -> Color(0xFF81C784)
        "red"    -> Color(0xFFE57373)
        "purple" -> Color(0xFFBA68C8)
        else     -> Color(0xFFFFD54F) // 默认黄
    }

    /**
     * 在 DrawScope 上绘制 [startChar, endChar) 范围的高亮按 [style] 渲染。
     *
     * 支持 5 风格：
     * - UNDERLINE：底边线
     * - HIGHLIGHTER：字符下部背景色块
     * - MARKER：整字符高背景色块
     * - SIDE_LINE：左侧竖线
     * - SQUIGGLE：波浪线
     */
    fun drawHighlight(
        scope: androidx.compose.ui.graphics.drawscope.DrawScope,
        chars: List<PdfChar>,
        startChar: Int,
        endChar: Int,
        transform: PdfCoordTransform,
        style: String,
        colorName: String,
    ) {
        // An empty list or an empty range draws nothing. The check also keeps the clamping below
        // valid, because chars.size - 1 would be -1 for an empty list.
        if (chars.isEmpty() || startChar >= endChar) return
        val baseColor = resolveColor(colorName)
        // The start is clamped into [0, size-1] and the end into [1, size]. For example, with 10
        // characters, start 12 and end 15 become subList(9, 10), so only the last character is
        // drawn.
        val sub = chars.subList(
            startChar.coerceIn(0, chars.size - 1),
            endChar.coerceIn(1, chars.size),
        )

        // An unknown style string draws nothing. HIGHLIGHTER and MARKER share one drawer and
        // differ only in alpha and in block height.
        when (style) {
            "UNDERLINE" -> drawUnderline(scope, sub, transform, baseColor)
            "SQUIGGLE" -> drawSquiggle(scope, sub, transform, baseColor)
            "SIDE_LINE" -> drawSideLine(scope, sub, transform, baseColor)
            "HIGHLIGHTER", "MARKER" -> drawMarkerLike(
                scope, sub, transform, baseColor,
                alpha = if (style == "HIGHLIGHTER") HIGHLIGHTER_ALPHA else MARKER_ALPHA,
                fullHeight = style == "MARKER",
            )
            else -> { /* 忽略未知风格 */ }
        }
    }

    /** 背景色块风格（MARKER 整字符高、HIGHLIGHTER 仅下部）。 */
    private fun drawMarkerLike(
        scope: androidx.compose.ui.graphics.drawscope.DrawScope,
        chars: List<PdfChar>,
        transform: PdfCoordTransform,
        baseColor: Color,
        alpha: Float,
        fullHeight: Boolean,
    ) {
        // copy sets the alpha outright and does not multiply it with the alpha of the palette
        // colour, which is fully opaque anyway.
        val highlightColor = baseColor.copy(alpha = alpha)
        for (ch in chars) {
            val (sx, sy) = transform.pdfToScreen(ch.x, ch.y)
            val sw = ch.w * transform.totalScale
            val sh = ch.h * transform.totalScale
            // For HIGHLIGHTER with sh = 20, the top moves down by 20 × 0.4 = 8 and the height
            // becomes 12. The block therefore covers the bottom 60% of the character.
            val yAdj = if (fullHeight) sy else sy + sh * (1f - HIGHLIGHTER_BOTTOM_RATIO)
            val hAdj = if (fullHeight) sh else sh * HIGHLIGHTER_BOTTOM_RATIO
            scope.drawRect(
                color = highlightColor,
                topLeft = Offset(sx, yAdj),
                size = Size(sw, hAdj),
            )
        }
    }

    /** 下划线风格：按行合并，在底部画 2px 线。 */
    private fun drawUnderline(
        scope: androidx.compose.ui.graphics.drawscope.DrawScope,
        chars: List<PdfChar>,
        transform: PdfCoordTransform,
        baseColor: Color,
    ) {
        // Lines are keyed by the bottom edge truncated to an integer in PDF units. Two characters
        // with bottoms of 99.9 and 100.1 therefore fall into separate groups and get separate
        // strokes.
        val groups = chars.groupBy { ch -> (ch.y + ch.h).toInt() }
        for ((_, group) in groups) {
            val first = group.sortedBy { it.x }.first()
            val last = group.sortedBy { it.x }.last()
            val (sx, _) = transform.pdfToScreen(first.x, first.y)
            // The stroke runs from the left edge of the leftmost character to the right edge of
            // the rightmost one. Both ends use that rightmost character's bottom, so the line
            // stays horizontal.
            val (ex, ey) = transform.pdfToScreen(last.x + last.w, last.y + last.h)
            scope.drawLine(
                color = baseColor,
                start = Offset(sx, ey),
                end = Offset(ex, ey),
                strokeWidth = 2f,
            )
        }
    }

    /** 波浪线风格：按行在底部画锯齿折线。 */
    private fun drawSquiggle(
        scope: androidx.compose.ui.graphics.drawscope.DrawScope,
        chars: List<PdfChar>,
        transform: PdfCoordTransform,
        baseColor: Color,
    ) {
        val groups = chars.groupBy { ch -> (ch.y + ch.h).toInt() }
        for ((_, group) in groups) {
            val first = group.sortedBy { it.x }.first()
            val last = group.sortedBy { it.x }.last()
            val (sx, _) = transform.pdfToScreen(first.x, first.y)
            val (ex, ey) = transform.pdfToScreen(last.x + last.w, last.y + last.h)
            val path = androidx.compose.ui.graphics.Path().apply {
                moveTo(sx, ey)
                var x = sx
                var above = true
                // Each step moves 6 px right and alternates 2 px above and below the baseline, and
                // the last step is clamped to ex. With sx = 0 and ex = 15, the points are (6,
                // ey-2), (12, ey+2) and (15, ey-2).
                while (x < ex) {
                    x = (x + SQUIGGLE_WAVE_WIDTH).coerceAtMost(ex)
                    lineTo(x, if (above) ey - SQUIGGLE_AMPLITUDE else ey + SQUIGGLE_AMPLITUDE)
                    above = !above
                }
            }
            scope.drawPath(
                path = path,
                color = baseColor,
                style = Stroke(width = 2f),
            )
        }
    }

    /** 侧线风格：在左侧画竖线。 */
    private fun drawSideLine(
        scope: androidx.compose.ui.graphics.drawscope.DrawScope,
        chars: List<PdfChar>,
        transform: PdfCoordTransform,
        baseColor: Color,
    ) {
        // The topmost character gives the x position and the top of the line. The bottommost
        // character gives its lower end, so the line spans every selected row.
        val first = chars.sortedBy { it.y }.first()
        val last = chars.sortedBy { it.y }.last()
        val (sx, sy) = transform.pdfToScreen(first.x, first.y)
        val (_, ey) = transform.pdfToScreen(last.x, last.y + last.h)
        scope.drawLine(
            color = baseColor,
            start = Offset(sx, sy),
            end = Offset(sx, ey),
            strokeWidth = SIDE_LINE_STROKE_PX,
        )
    }

    private const val SIDE_LINE_STROKE_PX = 3f
    private const val UNDERLINE_STROKE_PX = 2f
    private const val SQUIGGLE_WAVE_WIDTH = 6f
    private const val SQUIGGLE_AMPLITUDE = 2f
}
