package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.ui.screens.reader.render.HighlightStyle
import java.util.UUID

/**
 * 打开高亮样式面板：从当前选区解析出 `[lo, hi)` 范围，
 * 先软删除与该范围相交的已有高亮，再以新 UUID 创建高亮，并把 UI 状态切换到样式面板。
 *
 * 保留行为：
 *  - snapshot / page 缺失 → 不进入；
 *  - 算出的范围为空 → 不进入；
 *  - 面板 style 名解析失败时回落到 MARKER（HighlightStyle.valueOf 容错）。
 */

internal class OpenHighlightStylePanelAction(
    private val state: ReaderUiState,
    private val model: ReaderViewModel,
) {
    suspend operator fun invoke() {
        // A negative selected chapter index means no chapter was picked for the selection, so the
        // current chapter is used.
        val globalIndex = if (state.selectedChapterIndex >= 0) state.selectedChapterIndex else state.currentChapterIndex
        val snapshot = model.getOrRebuildSnapshot(globalIndex) ?: return
        val page = model.findPageForSelection(globalIndex, state.selectedPageIndex) ?: return
        val selStart = model.resolveChapterOffset(page, snapshot, globalIndex, state.selectedSliceItemIndex, state.selectedOffsetInElement)
        val selEnd = model.resolveChapterOffset(page, snapshot, globalIndex, state.selectedEndSliceItemIndex, state.selectedEndOffsetInElement)
        // Start and end are ordered because a selection can end before it starts; offsets 40 and
        // 12 give the range [12, 40).
        val lo = minOf(selStart, selEnd)
        val hi = maxOf(selStart, selEnd)
        // Equal offsets give an empty range, so nothing is stored and the panel stays closed.
        if (hi <= lo) return

        val style = runCatching { HighlightStyle.valueOf(state.panelHighlightStyle) }.getOrDefault(HighlightStyle.MARKER)
        val color = state.panelHighlightColor
        val sid = UUID.randomUUID().toString()
        val syncEnabled = model.remoteConfig.enableHighlightSync
        val cloudBookId = model.currentCloudBookId
        // This runs before createOrUpdate, so the new highlight is not among the intersecting ones
        // it removes.
        model.highlightRepository.softDeleteIntersecting(
            model.currentUserId, model.currentBookId, globalIndex, lo, hi, syncEnabled, cloudBookId
        )
        model.highlightRepository.createOrUpdate(
            model.currentUserId, model.currentBookId, sid, globalIndex, lo, hi,
            state.selectedText, style.name, color,
            syncEnabled = syncEnabled,
            cloudBookId = cloudBookId,
        )
        // The panel shows the parsed style name, so an unknown name appears as MARKER.
        model._uiState.value = model._uiState.value.copy(
            showHighlightStylePanel = true,
            panelHighlightStyle = style.name,
            panelHighlightColor = color,
            panelHighlightId = sid,
        )
    }
}
