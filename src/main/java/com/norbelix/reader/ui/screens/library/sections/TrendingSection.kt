/*
 * Shows trending books in the shared BookRowSection row and labels each card with its rank; an
 * empty list shows a placeholder section instead.
 */
package com.norbelix.reader.ui.screens.library.sections

import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norbelix.reader.data.model.Book
import com.norbelix.reader.ui.screens.library.components.TrendingBookCard

/**
 * 热门精选 — 横向滚动书卡，按列表顺序标注 Top 名次；无数据时显示占位。
 */
@Composable
fun TrendingSection(
    trending: List<Book>,
    onBookClick: (Long) -> Unit,
    modifier: Modifier = Modifier,
    title: String = "热门精选",
    subtitle: String = "Trending now",
) {
    if (trending.isEmpty()) {
        PlaceholderTrendingSection(modifier, titleZh = title, titleEn = subtitle)
        return
    }
    BookRowSection(title, subtitle, modifier) {
        // The rank is the list position plus one, so the first book is Top 1; the order comes only
        // from the list, because nothing here sorts it.
        itemsIndexed(trending, key = { _, book -> book.id }) { index, book ->
            TrendingBookCard(
                book = book,
                sectionRank = index + 1,
                onClick = { onBookClick(book.id) },
            )
        }
    }
}
