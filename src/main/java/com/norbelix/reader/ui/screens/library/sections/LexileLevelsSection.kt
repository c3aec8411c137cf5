/*
 * Shows the Lexile level browser: a header, then every LexileBucket entry as a card, two per row
 * in declaration order. The user's score is mapped to one bucket, and only the card equal to that
 * bucket is marked current. Every card, whatever its level, calls the same onLexileTestClick.
 */
package com.norbelix.reader.ui.screens.library.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norbelix.reader.ui.screens.library.components.LexileLevelCard
import com.norbelix.reader.ui.screens.library.components.SectionHeader
import com.norbelix.reader.ui.screens.library.data.LexileBucket

/**
 * 蓝思分级浏览 — 两列级别卡片；用户当前级别的卡片为动画态。点击任一卡片进入蓝思测试。
 */
@Composable
fun LexileLevelsSection(
    userLexile: Int?,
    onLexileTestClick: () -> Unit,
    modifier: Modifier = Modifier,
    title: String = "蓝思分级 (Lexile)",
) {
    // With no known score no card is current.
    val current = userLexile?.let { LexileBucket.fromLexile(it) }
    Column(modifier = modifier.fillMaxWidth()) {
        // A known score is shown as the value with an L suffix, so 850 gives 我的蓝思值 850L, and 0
        // still counts as known; null shows the prompt to take the test.
        SectionHeader(title = title, subtitle = userLexile?.let { "我的蓝思值 ${it}L" } ?: "测一测你的蓝思值")
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The entries are split into rows of two; an odd count leaves one card in the last
            // row, where its weight gives it the row to itself.
            LexileBucket.entries.chunked(2).forEach { rowBuckets ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    rowBuckets.forEach { bucket ->
                        LexileLevelCard(
                            bucket = bucket,
                            isCurrent = bucket == current,
                            onClick = onLexileTestClick,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}
