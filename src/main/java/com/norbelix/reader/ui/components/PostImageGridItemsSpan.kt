package com.norbelix.reader.ui.components

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class PostImageGridItemsSpan(
  private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
  private val items: List<Any?>
): Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  /**
   * Passes the item at index along with its position, so span rules can depend on the image
   * itself.
   */
  public override operator fun invoke(p1: LazyGridItemSpanScope, index: Int): GridItemSpan {
    return span(p1, index, items.get(index))
  }
}
