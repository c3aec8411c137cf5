/*
 * Draws the highlight style panel: a column holding a rounded card with one tappable round swatch
 * per colour name. Each time the column's measured size changes, its width and height in pixels
 * are written into two shared mutable states. The card body reads the UI state to ring the
 * selected colour and sends taps to the view model.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.size
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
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

private class ReaderCardContent(
    private val panelWidthPx: MutableState<Float>,
    private val panelHeightPx: MutableState<Float>,
    private val viewModel: ReaderViewModel,
    private val uiState: State<ReaderUiState>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // onSizeChanged fires after layout whenever the measured pixel size changes; writing the
        // values into MutableState makes any composable reading them recompose.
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

/** The highlight colours the server accepts, in the panel's order. */
private val HighlightPanelColors = listOf("yellow", "green", "blue", "red", "purple")

/**
 * The colour swatches of the highlight style panel; the selected colour gets a white ring. A tap
 * restyles the pending highlight through [ReaderViewModel.setHighlightPanelColor].
 */
@Composable
internal fun ReaderCardBody(viewModel: ReaderViewModel, uiState: State<ReaderUiState>) {
    androidx.compose.foundation.layout.Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        HighlightPanelColors.forEach { name ->
            val selected = uiState.value.panelHighlightColor == name
            androidx.compose.foundation.layout.Box(
                Modifier.size(24.dp)
                    .clip(androidx.compose.foundation.shape.CircleShape)
                    .background(com.norbelix.reader.ui.screens.reader.render.resolveHighlightColor(name))
                    .border(if (selected) 2.dp else 0.dp, if (selected) Color.White else Color.Transparent, androidx.compose.foundation.shape.CircleShape)
                    .clickable { viewModel.setHighlightPanelColor(name) }
                    .semantics { contentDescription = name }
            )
        }
    }
}
