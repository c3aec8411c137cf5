package com.norbelix.reader.ui.screens.bookdetail

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.norbelix.reader.data.model.Book2

// 重组时以保存的参数重新调用书籍详情界面
class BookDetailRecomposeLambda(
    val book: Book2,
    val list: List<*>,
    val number: Int,
    val firstString: String,
    val secondString: String,
    val modifier: Modifier,
    val sharedTransitionScope: SharedTransitionScope,
    val animatedVisibilityScope: AnimatedVisibilityScope,
    val firstAction: Function0<*>,
    val callback: Function1<*, *>,
    val secondAction: Function0<*>,
    val changed: Int,
    val changed1: Int,
    val defaultMask: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Compose calls this when the scope recomposes. Every argument is stored, including the
     * changed flags and the default mask, so the screen is called again with the same inputs.
     */
    override fun invoke(composer: Composer, force: Int): Any? {
        return recomposeBookDetail(
            book, list, number, firstString, secondString, modifier, sharedTransitionScope,
            animatedVisibilityScope, firstAction, callback, secondAction, changed, changed1, defaultMask,
            composer, force
        )
    }
}
