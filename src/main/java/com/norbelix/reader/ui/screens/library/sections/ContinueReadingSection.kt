/*
 * Renders a horizontally scrolling row of shelf books, each card showing a cover, a thin
 * reading-progress bar and a one-line title. ContinueReadingSection places a header above a
 * LazyRow and hands each entity to ContinueReadingCard. The card picks a cover source through a
 * fallback chain and loads it with Coil. Taps come back to the caller as the book's bookId through
 * onBookClick.
 */
package com.norbelix.reader.ui.screens.library.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.norbelix.reader.BuildConfig
import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.ui.screens.library.components.SectionHeader

/**
 * 继续阅读 — 水平滚动卡片列表，附带阅读进度条
 */

@Composable
fun ContinueReadingSection(
    items: List<UserShelfBookEntity>,
    onBookClick: (Long) -> Unit,
    modifier: Modifier = Modifier,
    title: String = "继续阅读",
    subtitle: String = "Pick up where you left off",
) {
    // An empty list returns before anything is emitted, so no header or empty row appears.
    if (items.isEmpty()) return

    Column(modifier = modifier.fillMaxWidth()) {
        SectionHeader(
            title = title,
            subtitle = subtitle,
        )

        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp),
        ) {
            // Keying by bookId keeps each card's identity stable when the list reorders; LazyRow
            // requires unique keys, so duplicate bookIds in the list would throw.
            items(
                items = items,
                key = { it.bookId },
            ) { item ->
                ContinueReadingCard(
                    entity = item,
                    onClick = { onBookClick(item.bookId) },
                )
            }
        }
    }
}

@Composable
private fun ContinueReadingCard(
    entity: UserShelfBookEntity,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .width(110.dp)
            .padding(end = 12.dp),
    ) {
        // 封面
        Box(
            modifier = Modifier
                .width(110.dp)
                .height(165.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFF1C1C1E)),
        ) {
            val coverUrl = entity.coverUrl?.takeIf { it.isNotBlank() && it.startsWith("http") }
                ?: entity.coverLocalPath?.let { "file://$it" }
                ?: "${BuildConfig.REMOTE_BASE_URL}api/books2/${entity.bookId}/cover"
            val context = LocalContext.current
            // The memory cache key depends only on bookId, so the in-memory entry is per book
            // whichever of the three sources was chosen.
            val coverRequest = ImageRequest.Builder(context)
                .data(coverUrl)
                .crossfade(true)
                .memoryCacheKey("continue_cover_${entity.bookId}")
                .build()
            // Only the cover image carries the click handler; the progress bar and title do not
            // respond to taps.
            AsyncImage(
                model = coverRequest,
                contentDescription = entity.bookTitle ?: entity.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(165.dp)
                    .clickable(onClick = onClick),
                contentScale = ContentScale.Crop,
            )

        }

        // 阅读进度条
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
                .height(2.dp)
                .background(Color.Gray.copy(alpha = 0.2f)),
        ) {
            // The progress is clamped to 0..1 so out-of-range values cannot overfill or invert the
            // bar; 0.45 fills 45% of the grey track, and 1.3 fills all of it.
            Box(
                modifier = Modifier
                    .fillMaxWidth(entity.progress.coerceIn(0f, 1f))
                    .height(2.dp)
                    .background(MaterialTheme.colorScheme.primary),
            )
        }

        Spacer(modifier = Modifier.height(4.dp))

        // The title uses the same fallback as the cover's content description, bookTitle first and
        // then title, and is cut to one line with an ellipsis.
        Text(
            text = entity.bookTitle ?: entity.title,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            fontWeight = FontWeight.Medium,
        )
    }
}
