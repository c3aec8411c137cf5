package com.norbelix.reader.ui.components

class PostImageGridItemsType(
  private val items: List<Any?>
): Function1<Int, Any?> {
  /**
   * An index outside items still throws, even though the result is always null.
   */
  public override operator fun invoke(index: Int): Any? {
    // No content type is used; the lookup still checks the index.
    items.get(index)
    return null
  }
}
