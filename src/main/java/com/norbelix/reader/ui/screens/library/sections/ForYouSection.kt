/*
 * Shows a header above a two-column grid of book cards, laid out by hand with nested Column and
 * Row. Card width comes from the measured width of the padded box. Each card gets the book, a
 * click callback carrying its id, and the caller's shelf entity looked up by that id.
 */
package com.norbelix.reader.ui.screens.library.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.Composable

import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.data.model.Book
import com.norbelix.reader.ui.screens.library.components.BookCardV2
import com.norbelix.reader.ui.screens.library.components.SectionHeader

/**
 * "为你推荐 / For you" section：标题 + 双栏垂直书卡网格。
 * `userShelfContext` 由 caller 预算，按书 id 传给每张书卡。
 *
 * Hidden when [items] is empty.
 *
 * 固定 2 列，卡片宽度由 BoxWithConstraints 的可用宽度减去列间距后平分。
 * 使用手工 Column/Row 布局（非 LazyVerticalGrid）。
 */
@Composable
fun ForYouSection(
    items: List<Book>,
    userShelfContext: Map<Long, UserShelfBookEntity>,
    onBookClick: (Long) -> Unit,
    modifier: Modifier = Modifier,
    title: String = "为你推荐 · 同难度",
    subtitle: String? = "Books at your level"
) {
    if (items.isEmpty()) return
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SectionHeader(title = title, subtitle = subtitle)
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = HorizontalPadding, vertical = 8.dp)
        ) {
            // maxWidth already excludes the 16dp side padding, and only one gap lies between the
            // two columns, so a 360dp inner width gives (360 − 12) / 2 = 174dp per card.
            val itemWidth = (maxWidth - GridSpacing) / 2
            Column(
                verticalArrangement = Arrangement.spacedBy(GridSpacing),
                horizontalAlignment = Alignment.Start
            ) {
                // An odd count leaves a final row with one book, e.g. 5 books give rows of 2, 2
                // and 1; that lone card keeps itemWidth and stays left-aligned.
                items.chunked(2).forEach { rowBooks ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(GridSpacing),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Books with no entry in userShelfContext get a null entity.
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

private val HorizontalPadding = 16.dp
/**
 * Used for the row gaps, the column gap and the width formula above, so changing it keeps the two
 * columns filling the width.
 */
private val GridSpacing = 12.dp
