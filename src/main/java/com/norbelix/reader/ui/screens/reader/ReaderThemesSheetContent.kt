package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Theme picker sheet body. The highlighted theme is taken from uiState.
 */
internal class ReaderThemesSheetContent(
    private val viewModel: ReaderViewModel,
    private val uiState: State<ReaderUiState>,
    private val showThemes: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        p1: ColumnScope,
        p2: Composer,
        p3: Int
    ) {
        if ((p3 and 0x11 != 16) || !p2.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1335356673, p3, -1, "com.norbelix.reader.ui.screens.reader.ReaderScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ReaderScreen.kt:763)")
            }
            // Picking a theme applies it first and then clears showThemes, so a single pick also
            // closes the sheet.
            ThemesContent(
                currentTheme = uiState.value.theme,
                onThemeChange = { theme ->
                    viewModel.setTheme(theme)
                    showThemes.value = false
                }
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p2.skipToGroupEnd()
        }
    }
}
