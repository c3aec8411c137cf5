/*
 * Keeps eighteen values: chapter content, page data, load state, titles, the view model, callbacks
 * and three changed values. Each call with a Composer and an Int hands all of them to
 * readerScreenLambda29 in declaration order, followed by those two arguments, and returns its
 * result.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.runtime.Composer
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.ui.theme.ReaderTheme

class ReaderScreenLambda29(
    val content: BookRepository.BookContent,
    val pages: List<*>,
    val pageIndex: Int,
    val loadState: ChapterLoadState,
    val chapterIndex: Int,
    val bookTitle: String,
    val theme: ReaderTheme,
    val chapterTitle: String,
    val subtitle: String,
    val viewModel: ReaderViewModel,
    val onRetry: Function0<*>,
    val pageRenderer: Function9<*, *, *, *, *, *, *, *, *, *>,
    val onTap: Function0<*>,
    val onVisible: Function1<*, *>,
    val items: List<*>,
    val changed: Int,
    val changed1: Int,
    val changed2: Int
) : Function2<Composer, Int, Unit> {
    /**
     * The argument order must match readerScreenLambda29's parameters exactly, because
     * neighbouring Int and String values would be swapped without any type error.
     */
    override fun invoke(p0: Composer, p1: Int) = readerScreenLambda29(content,pages,pageIndex,loadState,chapterIndex,bookTitle,theme,chapterTitle
    , subtitle,viewModel,onRetry,pageRenderer,onTap,onVisible,items,  changed
    , changed1, changed2, p0, p1)
}
