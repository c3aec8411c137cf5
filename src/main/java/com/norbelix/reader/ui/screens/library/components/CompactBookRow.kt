/*
 * Draws a fixed-width, clickable row for one book, with a cover card on the left and a column of
 * title, a line of details and the author on the right. The cover uses the book's own URL when it
 * is an http(s) link, otherwise a server endpoint built from the book id, and Coil loads it with a
 * memory cache key per book. The details line shows a percent score made from the rating, a
 * difficulty label when the code maps to one, and the first tag tinted with the given
 * LexileBucket's accent color.
 */
package com.norbelix.reader.ui.screens.library.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.norbelix.reader.BuildConfig
import com.norbelix.reader.data.model.Book
import com.norbelix.reader.ui.screens.bookdetail.DifficultyLevel
import com.norbelix.reader.ui.screens.library.data.LexileBucket
import com.norbelix.reader.ui.theme.cardBackgroundColor

@Composable
fun CompactBookRow(
    book: Book,
    bucket: LexileBucket,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so its settings apply before the fixed 180dp width, and
    // the click area covers the whole row.
    Row(
        modifier =
            modifier
                .width(180.dp)
                .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The card is fixed at 64x80dp; the image fills its height with Crop, so a cover with
        // another aspect ratio is trimmed rather than stretched.
        Card(
            modifier = Modifier.size(64.dp, 80.dp),
            colors = CardDefaults.cardColors(containerColor = cardBackgroundColor()),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        ) {
            // Use the server-hosted cover when the stored URL is blank or not an http(s) link
            val coverUrl = book.coverUrl?.takeIf { it.isNotBlank() && it.startsWith("http") }
                ?: "${BuildConfig.REMOTE_BASE_URL}api/books2/${book.id}/cover"
            val context = LocalContext.current
            // The cache key depends only on the book id, so every request with this key shares one
            // cached entry, even when the URL differs.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(coverUrl)
                    .crossfade(true)
                    .memoryCacheKey("lexile_rec_cover_${book.id}")
                    .build(),
                contentDescription = book.displayTitle,
                modifier = Modifier.fillMaxHeight(),
                contentScale = ContentScale.Crop,
            )
        }
        Spacer(Modifier.width(12.dp))
        // With weight 1f the column takes the width left after the card and spacer: 180 - 64 - 12
        // = 104dp, which is why the title and author are cut to one line with an ellipsis.
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(
                text = book.displayTitle,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "推荐值${recommendationScore(book)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 10.sp,
                    maxLines = 1,
                )
                // When fromCode returns null for the book's code, no difficulty text is drawn.
                DifficultyLevel.fromCode(book.difficultyLevel)?.let { level ->
                    Text(
                        text = level.label,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 10.sp,
                        maxLines = 1,
                    )
                }
                // Only the first tag is shown, and an empty tag list shows no chip. The chip
                // background is the accent color at 12% alpha, behind text in the full accent
                // color.
                book.tags.firstOrNull()?.let { category ->
                    val colors = bucket.colors()
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(2.dp))
                            .background(colors.accent.copy(alpha = 0.12f))
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                    ) {
                        Text(
                            text = category,
                            color = colors.accent,
                            fontSize = 10.sp,
                            maxLines = 1,
                        )
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
            // A null author falls back to a fixed placeholder text.
            Text(
                text = book.author ?: "未知作者",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

private fun recommendationScore(book: Book): String {
    // Negative ratings count as 0, the value is scaled by 10 and truncated, then capped at 99. For
    // example, 4.57 becomes 45.7, then 45, giving "45%", while 12.0 becomes 120 and is capped to
    // "99%".
    val score = (book.rating.coerceAtLeast(0.0) * 10).toInt().coerceIn(0, 99)
    return "$score%"
}
