package com.norbelix.reader.ui.screens.reader

import androidx.compose.ui.text.TextMeasurer
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.ui.screens.reader.render.Page
import com.norbelix.reader.ui.screens.reader.render.PaginationEngine

/**
 * 竖排布局分页：用 PaginationEngine.paginate 把 [chapter] 按 [spec] 排成页列表。
 */
internal class VerticalLayoutPagesLoader(
    private val chapter: BookRepository.ChapterData,
    private val measurer: TextMeasurer,
    private val spec: VerticalLayoutSpec,
) {
    /**
     * Each call paginates the whole chapter again, and nothing is cached here. The screen height
     * is passed as the text height, and the padding values are passed separately.
     */
    fun load(): List<Page> = PaginationEngine.paginate(
        elements = chapter.elements,
        chapterTitle = chapter.title,
        measurer = measurer,
        screenWidth = spec.screenWidth,
        textHeight = spec.screenHeight,
        textStyle = spec.textStyle,
        titleStyle = spec.titleStyle,
        horizontalPadding = spec.horizontalPadding,
        topPadding = spec.topPadding,
        bottomPadding = spec.bottomPadding,
        paragraphSpacing = spec.paragraphSpacing,
    )
}
