/*
 * Renders one table-of-contents row in a lazy list. The current chapter is shown in AIPurple with
 * bold text and a check icon. Tapping a row reports the chapter's own index through the selection
 * callback, not its position in the list.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.ui.theme.AIPurple
import com.norbelix.reader.ui.theme.ReaderColorScheme
import kotlin.collections.IndexedValue

class TocItemContent(
    private val items: List<IndexedValue<BookRepository.ChapterData>>,
    private val onChapterSelect: (Int) -> Unit,
    private val currentChapterIndex: Int,
    private val colorScheme: ReaderColorScheme
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each entry pairs a chapter's original index with its data, so a filtered list still
        // reports the right chapter. For example, the entry at position 0 might carry chapter
        // index 5. An index outside the list throws.
        val (chapterIndex, chapter) = items[index]

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // The callback receives chapterIndex rather than index, so that the list
                    // position never leaks out as a chapter number.
                    onChapterSelect(chapterIndex)
                }
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = chapter.title,
                color = if (chapterIndex == currentChapterIndex) AIPurple else colorScheme.onBackground,
                fontWeight = if (chapterIndex == currentChapterIndex) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.bodyMedium
            )

            // Only the current chapter's row gets the check icon. Other rows keep just the title,
            // which SpaceBetween places at the start.
            if (chapterIndex == currentChapterIndex) {
                Icon(
                    imageVector = Icons.Outlined.Check,
                    contentDescription = "当前",
                    tint = AIPurple
                )
            }
        }
    }
}
