/*
 * Models each item the reader shows: a content page placed by chapter and page index, or a
 * placeholder while the previous or next chapter loads.
 */
package com.norbelix.reader.ui.screens.reader

/**
 * 统一的阅读页面项 - 封装所有可展示的内容
 * 每项带有唯一的 key
 */
sealed class ReaderPageItem {
    abstract val key: String

    /**
     * 内容页 - 正常的书籍内容页
     */
    data class Page(
        val chapterIndex: Int,
        val pageIndex: Int,
        val pageData: com.norbelix.reader.ui.screens.reader.render.Page
    ) : ReaderPageItem() {
        /**
         * Chapter 3, page 7 gives "3-7"; the loading keys carry text prefixes, so they never take
         * this form.
         */
        override val key: String = "$chapterIndex-$pageIndex"
    }

    /**
     * 向前加载占位页
     */
    data class LoadingPrev(val chapterIndex: Int) : ReaderPageItem() {
        override val key: String = "loading-prev-$chapterIndex"
    }

    /**
     * 向后加载占位页
     */
    data class LoadingNext(val chapterIndex: Int) : ReaderPageItem() {
        override val key: String = "loading-next-$chapterIndex"
    }
}
