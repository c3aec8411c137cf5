/*
 * A page's index and the items laid out on it.
 */
package com.norbelix.reader.ui.screens.reader.render

data class Page(val pageIndex: Int, val items: List<PageItem>)
