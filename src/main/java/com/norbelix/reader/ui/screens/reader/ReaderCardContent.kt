package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp

/**
 * Lays out the reader card and reports its measured pixel size to the caller through the two
 * states.
 */
private class ReaderCardContent(
    private val panelWidthPx: MutableState<Float>,
    private val panelHeightPx: MutableState<Float>,
    private val viewModel: ReaderViewModel,
    private val uiState: State<ReaderUiState>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Runs after each layout whose size changes; width and height are stored as floats in
        // pixels, not dp.
        Column(modifier = Modifier.onSizeChanged { s ->
            panelWidthPx.value = s.width.toFloat()
            panelHeightPx.value = s.height.toFloat()
        }, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            androidx.compose.material3.Card(shape = RoundedCornerShape(20.dp), colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = Color(4279900698L))) {
                ReaderCardBody(viewModel, uiState)
            }
        }
    }
}
