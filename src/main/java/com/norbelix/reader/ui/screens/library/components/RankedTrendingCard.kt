/*
 * Draws one fixed-width book tile for a ranked list. A 160dp cover box holds the async-loaded
 * cover image, with two overlay bars on top: the rank in the top-end corner and a caption along
 * the bottom. Under the cover, the book's title and author each appear on a single line. The whole
 * tile calls onClick when tapped.
 */
package com.norbelix.reader.ui.screens.library.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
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
import com.norbelix.reader.ui.theme.rankOverlay

/**
 * Stateless. rank is printed as given with no range check, so 0 or a negative value appears
 * unchanged. title is only the cover caption and defaults to a fixed label, not the book's title.
 */
@Composable
fun RankedTrendingCard(
    book: Book,
    rank: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    title: String = "热门推荐",
) {
    // clickable comes after width, so the tap area covers the full 112dp column, including the
    // text lines below the cover.
    Column(
        modifier = modifier
            .width(112.dp)
            .clickable { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 封面区域（含排名角标）
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
                .shadow(2.dp, RoundedCornerShape(8.dp))
                .clip(RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // 无有效封面地址时回退到按书籍 id 拼出的封面接口
            val coverUrl = book.coverUrl?.takeIf { it.isNotBlank() && it.startsWith("http") }
                ?: "${BuildConfig.REMOTE_BASE_URL}api/books2/${book.id}/cover"
            val context = LocalContext.current
            // A coverUrl that is null, blank or not starting with "http" (e.g. "/img/a.jpg") is
            // replaced by the base URL joined directly to api/books2/<id>/cover, with no separator
            // added. The memory cache key depends only on book.id, so book 42 always uses
            // trending_ranked_42 whichever URL was chosen.
            val request = ImageRequest.Builder(context)
                .data(coverUrl)
                .crossfade(true)
                .memoryCacheKey("trending_ranked_${book.id}")
                .build()

            // Crop fills the 160dp box and trims edges of covers with another aspect ratio. The
            // Box draws children in order, so both overlays declared below sit on top of the
            // image.
            AsyncImage(
                model = request,
                contentDescription = book.displayTitle,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )

            // 排名角标（右上）
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clip(RoundedCornerShape(bottomStart = 8.dp))
                    .background(rankOverlay())
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            ) {
                // Only the badge's bottom-start corner is rounded, because the top-end corner is
                // already shaped by the cover's clip.
                Text(
                    text = "$rank",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // 底部标题
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(rankOverlay())
                    .padding(vertical = 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                // This text has no maxLines, so a long caption can wrap and make the bottom bar
                // taller over the image.
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        Spacer(Modifier.height(4.dp))
        // One line with ellipsis keeps long titles inside the 112dp width and keeps tiles the same
        // height.
        Text(
            text = book.displayTitle,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Only a null author falls back to the placeholder. An empty string is shown as is,
        // leaving a blank line.
        Text(
            text = book.author ?: "未知作者",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
