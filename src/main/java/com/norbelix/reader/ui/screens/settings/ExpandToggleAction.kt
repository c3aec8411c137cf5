package com.norbelix.reader.ui.screens.settings

import androidx.compose.runtime.MutableState

// ========== HelpCenterScreen 响应 Lambda: 切换展开的 FAQ 项 ==========
internal class ExpandToggleAction(
    private val index: Int,
    private val expandedIndex: MutableState<Int?>
) : Function0<Unit> {
    override fun invoke() {
        val current = expandedIndex.value
        // The same index collapses to null and any other index opens, so at most one item is
        // expanded.
        expandedIndex.value = if (current == null || current != index) index else null
    }
}
