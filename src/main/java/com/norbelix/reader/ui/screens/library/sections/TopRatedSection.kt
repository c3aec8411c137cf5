/*
 * Renders a titled two-column grid of book cards, or nothing when the list is empty.
 * BoxWithConstraints supplies the available width so one card width is computed and passed to
 * every card, and each card gets the shelf entry found under its book id.
 */
package com.norbelix.reader.ui.screens.library.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.data.model.Book
import com.norbelix.reader.ui.screens.library.components.BookCardV2
import com.norbelix.reader.ui.screens.library.components.SectionHeader

private val HorizontalPadding = 16.dp
/**
 * Used both between columns and between rows; with 360dp of inner width each card is (360 - 12) /
 * 2 = 174dp.
 */
private val GridSpacing = 12.dp

@Composable
fun TopRatedSection(
    items: List<Book>,
    userShelfContext: Map<Long, UserShelfBookEntity>,
    onBookClick: (Long) -> Unit,
    modifier: Modifier = Modifier,
    title: String = "高分好书",
    subtitle: String = "Top rated"
) {
    // Returning before Column means not even the header is drawn, so an empty section takes no
    // space.
    if (items.isEmpty()) return
    Column(modifier = modifier.fillMaxWidth()) {
        SectionHeader(title, subtitle)
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = HorizontalPadding, vertical = 8.dp)
        ) {
            // Two-column grid: each card takes half of the width left after the gap
            val itemWidth = (maxWidth - GridSpacing) / 2
            Column(verticalArrangement = Arrangement.spacedBy(GridSpacing)) {
                // Pairs books in order, so 5 books give rows of 2, 2 and 1; a lone last card keeps
                // half width and sits at the start.
                items.chunked(2).forEach { rowBooks ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(GridSpacing),
                        verticalAlignment = Alignment.Top
                    ) {
                        // A book with no entry in userShelfContext gets a null entity.
                        rowBooks.forEach { book ->
                            BookCardV2(
                                book = book,
                                onClick = { onBookClick(book.id) },
                                width = itemWidth,
                                entity = userShelfContext[book.id]
                            )
                        }
                    }
                }
            }
        }
    }
}
