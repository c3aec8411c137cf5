/*
 * Draws one fixed-width book tile for a trending list: a 2:3 cover card with overlay badges, then
 * a one-line title and a rating line beneath it. The difficulty level and the status type are
 * resolved once at the top from the book and the optional shelf entity, and each badge is drawn
 * only when its value is non-null. Taps on the cover card invoke onClick; the title and rating
 * text below it do not receive that handler.
 */
package com.norbelix.reader.ui.screens.library.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.norbelix.reader.BuildConfig
import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.data.model.Book
import com.norbelix.reader.ui.screens.bookdetail.DifficultyLevel
import com.norbelix.reader.ui.theme.cardBackgroundColor
import com.norbelix.reader.ui.theme.topNBadge

/**
 * Width defaults to 110dp, and the whole column, including the cover, is sized from it;
 * sectionRank is shown as given, with no range check.
 */
@Composable
fun TrendingBookCard(
    book: Book,
    sectionRank: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 110.dp,
    entity: UserShelfBookEntity? = null
) {
    // A null level, for a code DifficultyLevel.fromCode does not resolve, hides the bottom-left
    // badge.
    val level = DifficultyLevel.fromCode(book.difficultyLevel)
    // A null type hides the bottom-right status badge, so a card with no shelf entity may show
    // only the rank and difficulty.
    val type = resolveStatusType(entity)

    Column(
        modifier = modifier.width(width),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The cover height follows from the width through the 2:3 ratio: the default 110dp width
        // gives a 165dp tall card.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f),
            colors = CardDefaults.cardColors(
                containerColor = cardBackgroundColor()
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            onClick = onClick
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // A stored cover URL is used only if it is non-blank and starts with "http", which
                // also admits "https". A null, blank or relative value such as "/covers/7.jpg"
                // falls back to the server cover path built from the book id, appended directly to
                // the base URL.
                val coverUrl = book.coverUrl?.takeIf { it.isNotBlank() && it.startsWith("http") }
                    ?: "${BuildConfig.REMOTE_BASE_URL}api/books2/${book.id}/cover"

                // The memory cache key depends only on the book id, so both the stored URL and the
                // fallback URL for one book share a single cache entry.
                val imageRequest = ImageRequest.Builder(LocalContext.current)
                    .data(coverUrl)
                    .crossfade(true)
                    .memoryCacheKey("trending_cover_${book.id}")
                    .build()

                AsyncImage(
                    model = imageRequest,
                    contentDescription = book.displayTitle,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // Top-N badge overlay (top-left)
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(4.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(topNBadge())
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    // For sectionRank 3 the badge reads "Top 3".
                    Text(
                        text = "Top $sectionRank",
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black
                    )
                }

                // Difficulty badge overlay (bottom-left)
                if (level != null) {
                    DifficultyBadge(
                        level = level,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 4.dp, bottom = 4.dp)
                    )
                }

                // Status badge overlay (bottom-right)
                if (type != null) {
                    StatusBadge(
                        type = type,
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 4.dp, bottom = 4.dp)
                    )
                }
            }
        }

        // The padding gives the empty Spacer a height of 6dp, which separates the cover from the
        // title.
        Spacer(modifier = Modifier.padding(top = 6.dp))

        Text(
            text = book.displayTitle,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // A rating is shown only when there are at least 10 ratings and the average is 4.0 or
        // higher. For example, 12 ratings averaging 4.36 give "★4.4", while 9 ratings averaging
        // 4.8 give "—". String.format uses the default locale, so the decimal separator can be a
        // comma.
        val ratingText = if (book.ratingCount >= 10 && book.rating >= 4.0) {
            "★${String.format("%.1f", book.rating)}"
        } else {
            "—"
        }
        // The reduced alpha keeps the rating line visually secondary to the bold title.
        Text(
            text = ratingText,
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f)
        )
    }
}
