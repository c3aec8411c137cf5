package com.norbelix.reader.ui.components

class PostImageGridItemsKey(
  private val key: (Int, Any?) -> Any,
  private val items: List<Any?>
): Function1<Int, Any> {
  /**
   * An index outside items throws IndexOutOfBoundsException. The returned key should stay stable
   * for the same item across changes.
   */
  public override operator fun invoke(index: Int): Any = key(index, items.get(index)) 
}
