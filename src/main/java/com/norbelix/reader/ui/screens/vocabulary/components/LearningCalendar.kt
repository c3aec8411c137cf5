/*
 * Draws a heatmap of daily review counts for the last 90 days. LearningCalendar indexes the
 * history by date string and looks up each day's entry. Each day's review count then goes through
 * getHeatmapColor into a fixed-size CalendarCell inside a ten-column grid.
 */
package com.norbelix.reader.ui.screens.vocabulary.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelix.reader.data.model.StatsHistoryItem

import java.time.LocalDate
import java.time.format.DateTimeFormatter

@Composable
fun LearningCalendar(
    history: List<StatsHistoryItem>,
    modifier: Modifier = Modifier
) {
    // Each day is looked up by its ISO yyyy-MM-dd string, so an item only counts if its date is
    // stored in exactly that form; when dates repeat, associateBy keeps the last item.
    val historyMap = history.associateBy { it.date }

    // Last 90 days, oldest first; days without history are null
    val dates = (0 until 90).map { days ->
        historyMap[LocalDate.now().minusDays(days.toLong()).format(DateTimeFormatter.ISO_LOCAL_DATE)]
    }.reversed()

    Column(modifier = modifier) {
        Text(
            "学习日历",
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(bottom = 12.dp)
        )

        // Ten fixed columns turn the 90 days into nine rows; with 16dp cells and 3dp gaps they
        // need 168dp, which fits within the 200dp height.
        LazyVerticalGrid(
            columns = GridCells.Fixed(10),
            modifier = Modifier.height(200.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            items(dates) { item ->
                val count = item?.reviews ?: 0
                CalendarCell(
                    count = count,
                    color = getHeatmapColor(count)
                )
            }
        }
    }
}

@Composable
private fun CalendarCell(
    count: Int,
    color: Color,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .size(16.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(color),
        contentAlignment = Alignment.Center
    ) {
        // Only the background colour is shown
    }
}

fun getHeatmapColor(count: Int): Color {
    // Branches are checked in order, so a count of 7 skips the first two and takes the third
    // colour; a negative count is not zero, so it gets the second colour.
    return when {
        count == 0 -> Color(0xFFEEEEEE)
        count < 5 -> Color(0xFFC8E6C9)
        count < 10 -> Color(0xFF81C784)
        count < 20 -> Color(0xFF4CAF50)
        else -> Color(0xFF2E7D32)
    }
}
