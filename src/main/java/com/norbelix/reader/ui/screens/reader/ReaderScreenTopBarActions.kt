package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Action slot of the reader top bar: one settings icon whose tint follows the reader theme colour.
 */
internal class ReaderScreenTopBarActions(
    private val viewModel: ReaderViewModel,
    private val uiState: State<ReaderUiState>
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        p1: RowScope,
        p2: Composer,
        p3: Int
    ) {
        // The body runs unless the masked flag bits equal exactly 16 and the composer permits
        // skipping; in that case the group is skipped and the earlier output stays.
        if ((p3 and 0x11 != 16) || !p2.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(976003177, p3, -1, "com.norbelix.reader.ui.screens.reader.ReaderScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ReaderScreen.kt:613)")
            }
            // Tapping the icon calls hideControls on the view model.
            IconButton(onClick = { viewModel.hideControls() }) {
                Icon(
                    imageVector = Icons.Default.Settings,
                    contentDescription = null,
                    tint = uiState.value.theme.textColor
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p2.skipToGroupEnd()
        }
    }
}
