/*
 * Builds the list of chips on each composition and lays it out in a lazy row. The caller owns the
 * selection: it passes in the current code and gets back the tapped chip's code, where null means
 * all.
 */
package com.norbelix.reader.ui.screens.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.norbelix.reader.ui.screens.bookdetail.DifficultyLevel
import com.norbelix.reader.ui.screens.library.components.DifficultyChip

/**
 * 书库难度导航栏：横向滚动 chip 列表。
 *
 * 结构：全部 chip + 各级 chip（按 [DifficultyLevel.entries] 顺序）。
 * 每级 chip 带 dot + "标签 + CEFR"；当前选中等级由 [selectedDifficulty] 指定，
 * 为 null 或空时选中“全部”。chip 以 code（“全部”为 "all"）作为 key。
 */
@Composable
fun DifficultyNavigation(
    selectedDifficulty: String?,
    onSelect: (String?) -> Unit,
    modifier: Modifier = Modifier
) {
    // Rebuilt on every recomposition; the all chip is always first, at index 0.
    val chips = buildList {
        add(DifficultyChipSpec(label = "全部"))
        DifficultyLevel.entries.forEach { level ->
            add(DifficultyChipSpec(label = "${level.label} ${level.cefr}", code = level.code, dotColor = level.dotColor))
        }
    }

    LazyRow(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(start = 8.dp, end = 16.dp, top = 6.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(chips.size, key = { chips[it].code ?: "all" }) { idx ->
            val chip = chips[idx]
            // Example: a selection of "" matches no level code, so only the all chip, whose code
            // is null, shows as selected.
            val selected = chip.code == selectedDifficulty || (chip.code == null && selectedDifficulty.isNullOrEmpty())
            // A tap only reports the code; the row changes visually after the caller passes back
            // the new selection.
            DifficultyChip(
                label = chip.label,
                dotColor = chip.dotColor,
                selected = selected,
                onClick = { onSelect(chip.code) }
            )
        }
    }
}
