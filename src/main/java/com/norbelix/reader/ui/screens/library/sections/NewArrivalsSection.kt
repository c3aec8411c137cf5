/*
 * Shows newly added books as a header over a horizontally scrolling row of book cards, or a
 * placeholder section when the list is empty. BookRowSection, defined here, holds the shared
 * layout, and the caller fills the row through a LazyListScope lambda; TrendingSection reuses it
 * with its own cards.
 */
package com.norbelix.reader.ui.screens.library.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norbelix.reader.data.model.Book
import com.norbelix.reader.ui.screens.library.components.BookCardV2
import com.norbelix.reader.ui.screens.library.components.SectionHeader

/**
 * 新上架 — 横向滚动书卡；无数据时显示占位。
 */
@Composable
fun NewArrivalsSection(
    newArrivals: List<Book>,
    onBookClick: (Long) -> Unit,
    modifier: Modifier = Modifier,
    title: String = "新上架",
    subtitle: String = "New arrivals",
) {
    // Title and subtitle are passed on as the placeholder's Chinese and English titles, so the
    // empty state keeps the same header text.
    if (newArrivals.isEmpty()) {
        PlaceholderNewArrivalsSection(modifier, titleZh = title, titleEn = subtitle)
        return
    }
    BookRowSection(title, subtitle, modifier) {
        // Cards are keyed by book id, which lets the row keep each card's position and state when
        // the list changes; the ids must therefore be unique.
        items(newArrivals, key = { it.id }) { book ->
            BookCardV2(
                book = book,
                onClick = { onBookClick(book.id) },
            )
        }
    }
}

/** A section header over a horizontally scrolling row of book cards; also the trending section's. */
@Composable
internal fun BookRowSection(title: String, subtitle: String, modifier: Modifier, cards: LazyListScope.() -> Unit) {
    Column(modifier = modifier.fillMaxWidth()) {
        SectionHeader(title = title, subtitle = subtitle)
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = cards,
        )
    }
}
