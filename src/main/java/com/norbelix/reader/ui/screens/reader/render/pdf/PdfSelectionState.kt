package com.norbelix.reader.ui.screens.reader.render.pdf

/**
 * PDF 划词选区状态 📐
 *
 * @property pageIndex 0-based 页码
 * @property anchorCharIndex 长按起点字符索引；-1 表示未选中
 * @property focusCharIndex 拖拽到达点字符索引（含端点）；-1 表示未选中
 * @property isActive 是否有活跃选区
 * @property menuVisible 浮动菜单是否可见
 */
data class PdfSelectionState(
    val pageIndex: Int = 0,
    val anchorCharIndex: Int = -1,
    val focusCharIndex: Int = -1,
    val isActive: Boolean = false,
    val menuVisible: Boolean = false,
) {
    /**
     * 将锚点/焦点归一化为左闭右开区间「[start, end)」起始索引；未选中时为 -1。
     */
    val startCharIndex: Int get() {
        // If either end is unset, the whole range is -1.
        if (anchorCharIndex < 0 || focusCharIndex < 0) return -1
        return minOf(anchorCharIndex, focusCharIndex)
    }

    /**
     * 将锚点/焦点归一化为左闭右开区间「[start, end)」结束索引；未选中时为 -1。
     */
    val endCharIndex: Int get() {
        if (anchorCharIndex < 0 || focusCharIndex < 0) return -1
        // Focus is inclusive, hence the + 1; anchor 7 and focus 3 give [3, 8), so dragging
        // backwards works.
        return maxOf(anchorCharIndex, focusCharIndex) + 1
    }

    /** 是否为空选区（未激活或未选中）。 */
    val isEmpty: Boolean get() = !isActive || startCharIndex < 0

    companion object {
        /** 未激活的空选区。 */
        val INACTIVE = PdfSelectionState()
    }
}
