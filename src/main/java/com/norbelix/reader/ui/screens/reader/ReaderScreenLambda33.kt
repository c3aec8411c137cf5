/*
 * Keeps fifteen values for a lazy list: items, a shared LazyListState, spacing and padding, the
 * theme, page callbacks and two changed values. Each call with a Composer and an Int forwards them
 * in declaration order to readerScreenLambda33, followed by those two arguments.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import com.norbelix.reader.ui.theme.ReaderTheme

class ReaderScreenLambda33(
    val items: List<*>,
    val listState: LazyListState,
    val itemSpacing: Float,
    val topPadding: Float,
    val bottomPadding: Float,
    val theme: ReaderTheme,
    val horizontalPadding: Float,
    val pages: List<*>,
    val onLoadPrevious: Function0<*>,
    val onPageVisible: Function1<*, *>,
    val pageRenderer: Function9<*, *, *, *, *, *, *, *, *, *>,
    val onChapterVisible: Function1<*, *>,
    val onLoadNext: Function0<*>,
    val changed: Int,
    val changed1: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(p0: Composer, p1: Int) = readerScreenLambda33(items,listState,itemSpacing,topPadding,bottomPadding,theme,horizontalPadding,pages
    , onLoadPrevious,onPageVisible,pageRenderer,onChapterVisible,onLoadNext,  changed
    , changed1, p0, p1)
}
