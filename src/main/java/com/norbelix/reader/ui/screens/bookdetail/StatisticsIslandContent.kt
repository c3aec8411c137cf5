package com.norbelix.reader.ui.screens.bookdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only a known difficulty gets a dot and a click that opens the detail sheet. When
        // difficulty is null, the value shows "--" and onClick is null.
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

        // This is a thin divider between items. Each item has weight(1f), so the four items share
        // the remaining width equally.
        Box(
            modifier = Modifier
                .width(1.dp)
                .height(28.dp)
                .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f))
        )

        // A count of zero or less shows "--" instead of a number.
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
            label = "书籍字数",
            value = formatFileSize(book.fileSize),
            modifier = Modifier.weight(1f)
        )
    }
}
