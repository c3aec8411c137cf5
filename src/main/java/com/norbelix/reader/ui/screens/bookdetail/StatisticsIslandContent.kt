/*
 * Draws one row of four equal-width statistics (difficulty, view count, my reading time and file
 * size) with thin dividers between them. Each cell is a StatItem that shows its value above its
 * label. Missing or non-positive values show "--", either inline or through the two formatters
 * below. Only the difficulty cell is clickable. Tapping it sets showDetailSheet to true, and that
 * state is owned by the caller.
 */
package com.norbelix.reader.ui.screens.bookdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.norbelix.reader.data.model.Book2

// 统计灵动岛内容
@Composable
internal fun ColumnScope.StatisticsIslandContent(
    difficulty: DifficultyLevel?,
    book: Book2,
    myReadingSeconds: Int,
    showDetailSheet: MutableState<Boolean>
) {
    // Each cell has weight(1f), so the four cells share the width equally, and the 1dp dividers
    // keep their fixed width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The dot and the click handler exist only when difficulty is non-null. A null level shows
        // "--" and ignores taps, so the detail sheet cannot be opened without a level.
        StatItem(
            label = "阅读难度",
            value = difficulty?.label ?: "--",
            modifier = Modifier.weight(1f),
            dotColor = difficulty?.dotColor,
            dotVisible = difficulty != null,
            onClick = if (difficulty != null) {
                { showDetailSheet.value = true }
            } else null
        )

        // This is a 1dp by 28dp divider at 5% onSurface alpha, and the same box repeats between
        // each pair of cells.
        Box(
            modifier = Modifier
                .width(1.dp)
                .height(28.dp)
                .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f))
        )

        // A zero or negative viewCount shows "--" instead of "0".
        StatItem(
            label = "阅读人数",
            value = if (book.viewCount > 0L) book.viewCount.toString() else "--",
            modifier = Modifier.weight(1f)
        )

        Box(
            modifier = Modifier
                .width(1.dp)
                .height(28.dp)
                .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f))
        )

        StatItem(
            label = "我的用时",
            value = formatReadingDuration(myReadingSeconds),
            modifier = Modifier.weight(1f)
        )

        Box(
            modifier = Modifier
                .width(1.dp)
                .height(28.dp)
                .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f))
        )

        StatItem(
            label = "文件大小",
            value = formatFileSize(book.fileSize),
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * 统计项：上方数值（可带难度色点），下方标签。[onClick] 非空时可点击。
 */
@Composable
internal fun StatItem(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    dotColor: Color? = null,
    dotVisible: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    // clickable is chained only when onClick is non-null, so cells without a handler get no click
    // semantics or ripple.
    Column(
        modifier = modifier.then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Both conditions must hold for the dot to appear. When they fail, the spacer is
            // skipped as well, so the value stays centred with no leading gap.
            if (dotVisible && dotColor != null) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(dotColor)
                )
                Spacer(Modifier.width(4.dp))
            }
            Text(
                text = value,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
        Spacer(Modifier.height(4.dp))
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/** 阅读时长：不足 1 分钟显示 "<1分钟"，0 显示 "--"。 */
internal fun formatReadingDuration(seconds: Int): String {
    // Zero and negative input return early, before any division.
    if (seconds <= 0) return "--"
    val hours = seconds / 3600
    // Minutes are what remains after whole hours, and leftover seconds are dropped. For example,
    // 3725 s gives 1 hour and 2 minutes, shown as "1小时2分".
    val minutes = seconds % 3600 / 60
    // Exact hours omit minutes, so 7200 s gives "2小时". Anything from 1 to 59 s falls through to
    // "<1分钟".
    return when {
        hours > 0 && minutes > 0 -> "${hours}小时${minutes}分"
        hours > 0 -> "${hours}小时"
        minutes > 0 -> "${minutes}分钟"
        else -> "<1分钟"
    }
}

/** 文件大小：null 或非正数显示 "--"。 */
internal fun formatFileSize(bytes: Long?): String {
    if (bytes == null || bytes <= 0L) return "--"
    // The thresholds are 1024 and 1024², so 1048576 bytes already shows "1.0MB".
    return when {
        bytes < 1024L -> "${bytes}B"
        // The result has one decimal place, so 1536 bytes gives "1.5KB". String.format uses the
        // default locale, which means the decimal separator can differ between locales.
        bytes < 1024L * 1024L -> "%.1fKB".format(bytes / 1024.0)
        else -> "%.1fMB".format(bytes / (1024.0 * 1024.0))
    }
}
