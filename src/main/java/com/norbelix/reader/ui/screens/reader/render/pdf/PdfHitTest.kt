package com.norbelix.reader.ui.screens.reader.render.pdf

/**
 * PDF 屏幕坐标命中测试 🎯
 *
 * 屏幕坐标 → PDF 坐标空间 → 逐字 bbox 命中 → 返回 charIndex。
 *
 * 遍历 [textLayer.chars]，检查 (px, py) 是否落入
 * [PdfChar.x, PdfChar.x + PdfChar.w] × [PdfChar.y, PdfChar.y + PdfChar.h]。
 *
 * 使用轴对齐包围盒命中。未命中返回 -1。
 */
internal object PdfHitTest {

    /**
     * 根据屏幕点击坐标，返回命中的字符索引。
     *
     * @param transform 当前 [PdfCoordTransform]
     * @param textLayer 当前页 [PdfTextLayer]
     * @param screenX 屏幕 X 坐标
     * @param screenY 屏幕 Y 坐标
     * @return 命中字符的 charIndex；未命中返回 -1
     */
    fun hit(
        transform: PdfCoordTransform,
        textLayer: PdfTextLayer,
        screenX: Float,
        screenY: Float,
    ): Int {
        if (textLayer.chars.isEmpty()) return -1
        val (pdfX, pdfY) = transform.screenToPdf(screenX, screenY)
        return hitPdfPoint(textLayer, pdfX, pdfY)
    }

    /**
     * PDF 空间命中测试（已转换坐标）。
     */
    fun hitPdfPoint(
        textLayer: PdfTextLayer,
        px: Float,
        py: Float,
    ): Int {
        // Edges are inclusive and the first match in list order wins, so a point on a shared edge
        // goes to the earlier char.
        for (ch in textLayer.chars) {
            if (px >= ch.x && px <= ch.x + ch.w &&
                py >= ch.y && py <= ch.y + ch.h
            ) {
                return ch.charIndex
            }
        }
        return -1
    }

    /**
     * 长按起始位置扩展到单词边界。
     *
     * 起始为长按点所在词的起始字符，
     * 结束为向右直到遇到边界字符或字符列表末尾。
     *
     * @param textLayer 当前页
     * @param cursor 命中的字符索引
     * @return (startChar, endChar) 左闭右开区间「[start, end)」
     */
    fun expandToWord(
        textLayer: PdfTextLayer,
        cursor: Int,
    ): Pair<Int, Int> {
        val chars = textLayer.chars
        // An out-of-range cursor returns the empty range (cursor, cursor), e.g. (-1, -1).
        if (chars.isEmpty() || cursor < 0 || cursor >= chars.size) {
            return Pair(cursor, cursor)
        }

        // 向左扩展到空白/标点起始
        var start = cursor
        // The tapped char is always kept, because end starts at cursor + 1. Every CJK, kana and
        // Hangul char is a boundary, so tapping one selects only that char.
        while (start > 0 && !isWordBoundary(chars[start - 1].char)) {
            start--
        }

        // 向右扩展到空白/标点结束
        var end = cursor + 1
        while (end < chars.size && !isWordBoundary(chars[end].char)) {
            end++
        }

        return Pair(start, end)
    }

    /**
     * 判断字符是否为单词边界（空白/标点/符号及 CJK、假名、韩文字符）。
     */
    private fun isWordBoundary(s: String): Boolean {
        // An empty string counts as a boundary; otherwise only its first char is checked.
        if (s.isEmpty()) return true
        val c = s.first()
        return c.isWhitespace() ||
            c in ".,;:!?\"'()[]{}<->/" ||
            c in '\u4E00'..'\u9FFF' || // CJK
            c in '\u3400'..'\u4DBF' || // CJK 扩展 A
            c in '\u3040'..'\u30FF' || // 平假/片假名
            c in '\uAC00'..'\uD7AF'     // 韩文
    }
}
