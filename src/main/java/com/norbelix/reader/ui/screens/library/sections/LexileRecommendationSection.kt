/*
 * Shows the books recommended by Lexile level as a horizontally scrolling row of columns, each
 * column stacking up to three compact book rows. Each book's colours come from the bucket matched
 * to that book's own difficulty code, and a tap passes the book's id to onBookClick.
 */
package com.norbelix.reader.ui.screens.library.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norbelix.reader.data.model.Book
import com.norbelix.reader.ui.screens.library.components.CompactBookRow
import com.norbelix.reader.ui.screens.library.components.SectionHeader
import com.norbelix.reader.ui.screens.library.data.LexileBucket

/**
 * 根据蓝思分级推荐 — 横向滚动，每列三行紧凑书卡，按书的难度取 bucket 配色。
 */
@Composable
fun LexileRecommendationSection(
    recommendedByLexile: List<Book>,
    onBookClick: (Long) -> Unit,
    modifier: Modifier = Modifier,
    title: String = "根据蓝思分级推荐",
) {
    // An empty list draws nothing at all, header included, unlike the new-arrival and trending
    // sections, which fall back to placeholders.
    if (recommendedByLexile.isEmpty()) return

    Column(modifier = modifier.fillMaxWidth()) {
        SectionHeader(title = title)
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // For example, seven books become columns of three, three and one. Each column is
            // keyed by its first book's id, so ids must not repeat in the list, because LazyRow
            // keys must be unique.
            items(recommendedByLexile.chunked(3), key = { column -> column.first().id }) { column ->
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    column.forEach { book ->
                        CompactBookRow(
                            book = book,
                            bucket = LexileBucket.fromDifficultyCode(book.difficultyLevel),
                            onClick = { onBookClick(book.id) },
                        )
                    }
                }
            }
        }
    }
}
