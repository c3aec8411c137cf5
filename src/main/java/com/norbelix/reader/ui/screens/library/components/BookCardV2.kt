/*
 * Draws one library book card as a fixed-width column holding a 2:3 cover card, an optional
 * difficulty badge at the bottom left, an optional shelf-status badge at the bottom right, a
 * one-line bold title and a one-line subtitle. The card and the outer column share one interaction
 * source, so pressing the card springs the whole column, titles included, down to 95% size. The
 * cover is a network image only for a usable remote URL; otherwise DefaultCover paints a color
 * picked from the title hash. buildSubtitle joins the author and a star rating, falling back to a
 * placeholder author text.
 */
package com.norbelix.reader.ui.screens.library.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LibraryBooks
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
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
import com.norbelix.reader.ui.theme.defaultCoverPalette

@Composable
fun BookCardV2(
    book: Book,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 110.dp,
    entity: UserShelfBookEntity? = null,
    index: Int? = null,  // 未使用
    showDifficultyBadge: Boolean = true,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Springs between 1f and 0.95f as the press state flips; the medium-bouncy damping makes the
    // release overshoot slightly before settling.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.95f else 1f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessMedium
        ),
        label = "book_card_v2_scale"
    )

    // A null level, meaning an unrecognized code, hides the difficulty badge below.
    val level = DifficultyLevel.fromCode(book.difficultyLevel)
    // Derived from the shelf entity; a null result, which a missing entity may give, hides the
    // status badge.
    val statusType = resolveStatusType(entity)

    Column(
        modifier = modifier
            .width(width)
            .scale(scale),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The aspect ratio is 2:3 width to height, so the default 110.dp width gives a 165.dp tall
        // cover.
        Card(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.6666667f),
            interactionSource = interactionSource,
            colors = CardDefaults.cardColors(containerColor = cardBackgroundColor()),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // A cover URL is kept only if it is non-blank and starts with "http"; a null,
                // blank or relative value falls back to the server cover endpoint built from the
                // book id.
                val coverUrl = book.coverUrl
                    ?.takeIf { it.isNotBlank() && it.startsWith("http") }
                    ?: "${BuildConfig.REMOTE_BASE_URL}api/books2/${book.id}/cover"

                // Loads an image only when the stored URL passed the check above; a relative or
                // non-http value resolves to the endpoint string and so shows the placeholder
                // cover instead.
                if (!book.coverUrl.isNullOrBlank() && coverUrl != "${BuildConfig.REMOTE_BASE_URL}api/books2/${book.id}/cover") {
                    // The memory cache key is tied to the book id, not the URL, so every card for
                    // the same book shares one cached bitmap.
                    val context = LocalContext.current
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(coverUrl)
                            .crossfade(true)
                            .memoryCacheKey("cover_${book.id}")
                            .build(),
                        contentDescription = book.displayTitle,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    DefaultCover(book.displayTitle)
                }

                // Drawn after the cover, so it sits on top of the image inside the Box.
                if (showDifficultyBadge && level != null) {
                    DifficultyBadge(
                        level = level,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 4.dp, bottom = 4.dp),
                    )
                }

                if (statusType != null) {
                    StatusBadge(
                        type = statusType,
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 4.dp, bottom = 4.dp),
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(6.dp))

        // Title and subtitle are clamped to one line each, so every card in a row keeps the same
        // height.
        Text(
            text = book.displayTitle,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = buildSubtitle(book),
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Builds the subtitle from the author and a rating; for example author "A", rating 4.5 and 12
 * ratings give "A · ★4.5", while 9 ratings give just "A".
 */
private fun buildSubtitle(book: Book): String {
    // A blank author counts as missing, the same as null.
    val author = book.author?.takeIf { it.isNotBlank() }
    // 评分仅在 rating >= 4.0 且 ratingCount >= 10 时显示
    val rating = if (book.ratingCount >= 10 && book.rating >= 4.0) {
        "★${"%.1f".format(book.rating)}"
    } else null

    // Checks combinations from most to least complete; with neither part present it returns the
    // placeholder author text.
    return when {
        author != null && rating != null -> "$author · $rating"
        author != null -> author
        rating != null -> rating
        else -> "未知作者"
    }
}

/**
 * 默认封面 — 无封面图时的占位
 * 基于书名 hash 取色 + 书本图标
 */
@Composable
private fun DefaultCover(title: String) {
    // Takes the theme palette, which supplies the background colors indexed below.
    val palette = defaultCoverPalette()
    // 基于书名 hash 选取背景色，同一本书颜色固定
    val accentIndex = (title.hashCode() and 0x7FFFFFFF) % palette.size
    // Masking with 0x7FFFFFFF clears the sign bit, so a negative hash still gives a valid index; a
    // hash of -5 becomes 2147483643, which is 3 modulo a four-color palette.
    val accentColor = palette[accentIndex]

    // 与背景色按下标对应的前景色
    val iconColors = listOf(
        Color(0xFFC8B273),
        Color(0xFFD4A574),
        Color(0xFFE94560),
        Color(0xFF0F3460),
    )
    // Shares the background's index, so each background is always paired with the same icon and
    // text color.
    val foregroundColor = iconColors[accentIndex]

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(accentColor)
            .scale(1f),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                imageVector = Icons.Outlined.LibraryBooks,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = foregroundColor,
            )
            Spacer(modifier = Modifier.height(6.dp))
            // Shows the first two characters upper-cased, so "hello" becomes "HE"; a one-character
            // title shows just that character.
            Text(
                text = title.take(2).uppercase(),
                color = foregroundColor,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
