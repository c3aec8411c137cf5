package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// FAQ 列表项
class HelpCenterFaqItemContent(
    private val items: List<FaqItem>,
    private val expandedIndex: MutableState<Int?>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // Only one index is stored, so at most one item is expanded; null collapses all.
        val isExpanded = expandedIndex.value == index
        // Keyed on index, so each row keeps its toggle across recompositions.
        val onToggle = androidx.compose.runtime.remember(index) {
            HelpCenterFaqToggle(index, expandedIndex)
        }

        FaqItemCard(
            item = item,
            isExpanded = isExpanded,
            onToggle = onToggle
        )
    }
}
