/*
 * Keeps twelve list, spacing, padding, theme and callback values. When invoked on a LazyListScope,
 * it passes them in declaration order to readerScreenLambda22, with that scope last. pageContent
 * takes nine arguments, and none of its types are checked here.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.unit.Density
import com.norbelix.reader.ui.theme.ReaderTheme

class ReaderScreenLambda22(
    val chapters: List<*>,
    val itemSpacing: Float,
    val density: Density,
    val topPadding: Float,
    val theme: ReaderTheme,
    val bottomPadding: Float,
    val pages: List<*>,
    val onLoadPrevious: Function0<*>,
    val onPageVisible: Function1<*, *>,
    val pageContent: Function9<*, *, *, *, *, *, *, *, *, *>,
    val onChapterVisible: Function1<*, *>,
    val onLoadNext: Function0<*>
) : Function1<LazyListScope, Unit> {
    override fun invoke(p0: LazyListScope) = readerScreenLambda22(chapters,itemSpacing,density,topPadding,theme,bottomPadding,pages,onLoadPrevious
    , onPageVisible,pageContent,onChapterVisible,onLoadNext,  p0)
}
