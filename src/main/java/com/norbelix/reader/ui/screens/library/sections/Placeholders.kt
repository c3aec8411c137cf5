/*
 * Draws gray skeleton versions of the library screen's sections, each headed by SectionHeader with
 * the Chinese title above the English subtitle. Trending and new arrivals use
 * PlaceholderRowSection, top rated uses PlaceholderGridSection, and reviews build their own column
 * of two gray boxes. Both shared layouts fill with PlaceholderBookCard, whose shape is derived
 * entirely from the width passed in. No state is kept, so every call lays out the same fixed
 * shapes.
 */
package com.norbelix.reader.ui.screens.library.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.norbelix.reader.ui.screens.library.components.SectionHeader

@Composable
fun PlaceholderTrendingSection(modifier: Modifier = Modifier, titleZh: String, titleEn: String) {
    // Three 110dp cards in a horizontally scrolling row.
    PlaceholderRowSection(modifier, titleZh, titleEn, 3)
}

@Composable
fun PlaceholderNewArrivalsSection(modifier: Modifier = Modifier, titleZh: String, titleEn: String) {
    PlaceholderRowSection(modifier, titleZh, titleEn, 3)
}

@Composable
fun PlaceholderTopRatedSection(modifier: Modifier = Modifier, titleZh: String, titleEn: String) {
    // Four 80dp cards in a fixed row that does not scroll.
    PlaceholderGridSection(modifier, titleZh, titleEn, 4)
}

@Composable
fun PlaceholderReviewsSection(modifier: Modifier = Modifier, titleZh: String, titleEn: String) {
    Column(modifier = modifier.fillMaxWidth()) {
        SectionHeader(title = titleZh, subtitle = titleEn)
        // Index i takes 0 and 1 into the two-item text list below, so the repeat count must not
        // exceed that list's size; padding is applied before clip and background, so the tinted
        // box is inset 16dp from the sides.
        repeat(2) { i ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 6.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.LightGray.copy(alpha = 0.2f))
                    .height(80.dp),
            ) {
                Text(
                    text = listOf("书友 A 觉得这本书值得一读", "书友 B 强烈推荐这本书")[i],
                    modifier = Modifier.align(Alignment.CenterStart).padding(12.dp),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Composable
private fun PlaceholderRowSection(modifier: Modifier, titleZh: String, titleEn: String, count: Int) {
    Column(modifier = modifier.fillMaxWidth()) {
        SectionHeader(title = titleZh, subtitle = titleEn)
        LazyRow(Modifier.fillMaxWidth(), contentPadding = PaddingValues(horizontal = 16.dp)) {
            // Every card, the last included, is followed by a 12dp spacer, and with the card's own
            // 8dp end padding cards sit 20dp apart.
            items(count) { PlaceholderBookCard(110.dp); Spacer(Modifier.width(12.dp)) }
        }
    }
}

@Composable
private fun PlaceholderGridSection(modifier: Modifier, titleZh: String, titleEn: String, count: Int) {
    Column(modifier = modifier.fillMaxWidth()) {
        SectionHeader(title = titleZh, subtitle = titleEn)
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The spacedBy gap of 12dp plus each card's 8dp end padding gives 20dp gaps; four
            // cards need 4 × 80 + 3 × 12 = 356dp plus 32dp of side padding.
            repeat(count) { PlaceholderBookCard(80.dp) }
        }
    }
}

@Composable
private fun PlaceholderBookCard(width: Dp) {
    Column(modifier = Modifier.width(width).padding(end = 8.dp)) {
        // Cover height is 1.5 times the width: 110dp gives 165dp, 80dp gives 120dp.
        Box(Modifier.width(width).height(width * 1.5f).clip(RoundedCornerShape(8.dp)).background(Color.LightGray.copy(alpha = 0.3f)))
        Spacer(Modifier.height(6.dp))
        // Title bar is 70% of the width: 77dp for 110dp cards, 56dp for 80dp ones.
        Box(Modifier.height(10.dp).width(width * 0.7f).clip(RoundedCornerShape(2.dp)).background(Color.LightGray.copy(alpha = 0.3f)))
    }
}
