package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Settings sheet body. It reads the current values from uiState and routes every change to the
 * matching view model setter.
 */
internal class ReaderSettingsSheetContent(
    private val viewModel: ReaderViewModel,
    private val uiState: State<ReaderUiState>
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        p1: ColumnScope,
        p2: Composer,
        p3: Int
    ) {
        // Same skip rule as the other sheets: it skips only when the masked bits equal 16 and the
        // composer is skipping.
        if ((p3 and 0x11 != 16) || !p2.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1928149406, p3, -1, "com.norbelix.reader.ui.screens.reader.ReaderScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ReaderScreen.kt:741)")
            }
            // The sheet shows a change only after the view model updates uiState. It stays open
            // after each change.
            SettingsContent(
                fontSize = uiState.value.fontSize,
                fontId = uiState.value.fontId,
                lineHeight = uiState.value.lineHeight,
                volumeKeyEnabled = uiState.value.volumeKeyEnabled,
                pageTurnMode = uiState.value.pageTurnMode,
                onFontSizeChange = viewModel::setFontSize,
                onFontIdChange = viewModel::setFontId,
                onLineHeightChange = viewModel::setLineHeight,
                onVolumeKeyToggle = viewModel::setVolumeKeyEnabled,
                onPageTurnModeChange = viewModel::setPageTurnMode
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p2.skipToGroupEnd()
        }
    }
}
