/*
 * Shows the text-selection popup: a dark rounded card of action buttons, with a small triangular
 * pointer drawn above the card when the menu sits below the selection and below it otherwise. The
 * column writes its measured size into the caller's menuWidthPx and menuHeightPx states, and a
 * pointer is drawn only once that width is positive. Each button passes the current selected text
 * to a ReaderViewModel action. Review mode hides the translate, analysis and highlight buttons,
 * and a delete button appears while a highlight is selected.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

@Composable
internal fun SelectionMenuContent(
    menuWidthPx: MutableState<Float>,
    menuHeightPx: MutableState<Float>,
    menuBelow: Boolean,
    density: Density,
    triangleX: Float,
    model: ReaderViewModel,
    uiState: State<ReaderUiState>,
    onNavigateToSentenceRecord: () -> Unit,
    isInReview: State<Boolean>
) {
    // The measured size goes back into caller-owned state, so the first composition has width 0
    // and draws no pointer until that state updates.
    Column(
        modifier = Modifier
            .onSizeChanged { size ->
                menuWidthPx.value = size.width.toFloat()
                menuHeightPx.value = size.height.toFloat()
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 向下菜单时，箭头在卡片上方
        if (menuBelow && menuWidthPx.value > 0f) {
            Canvas(
                modifier = Modifier
                    .width(with(density) { menuWidthPx.value.toDp() })
                    .height(8.dp)
            ) {
                // The triangle has a 12dp base at y = 8dp and its apex at y = 0, so it points up
                // at the selection; with triangleX = 100px at density 2 the base runs from 88px to
                // 112px.
                val path = Path().apply {
                    moveTo(triangleX - 6.dp.toPx(), 8.dp.toPx())
                    lineTo(triangleX, 0f)
                    lineTo(triangleX + 6.dp.toPx(), 8.dp.toPx())
                    close()
                }
                // The pointer uses the card's container colour so it reads as part of the card.
                drawPath(path, Color(0xFF1A1A1A))
            }
        }

        // 菜单卡片
        Card(
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFF1A1A1A)
            )
        ) {
            Row(
                modifier = Modifier.padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each action reads uiState.value when clicked rather than at composition, so it
                // gets the selected text as it is at that moment.
                SelectionMenuButton("查词", { model.lookupWord(uiState.value.selectedText) })
                if (!isInReview.value) {
                    SelectionMenuButton("AI翻译", { model.translateSentence(uiState.value.selectedText) })
                    // The model call runs before navigating, so the analysis request is made
                    // before the sentence record screen opens.
                    SelectionMenuButton("AI分析", {
                        model.openSentenceAnalysis(uiState.value.selectedText)
                        onNavigateToSentenceRecord()
                    })
                }
                SelectionMenuButton("笔记", {
                    model.commentSentence(uiState.value.selectedText)
                    onNavigateToSentenceRecord()
                })
                if (!isInReview.value) {
                    SelectionMenuButton("划线", { model.openHighlightStylePanel() })
                }
                // A local copy allows the null check to smart-cast, and the lambda then deletes
                // the highlight that was selected when the button was composed.
                val selectedHighlightUuid = uiState.value.selectedHighlightClientUuid
                if (selectedHighlightUuid != null) {
                    SelectionMenuButton("删除划线", {
                        model.deleteHighlight(selectedHighlightUuid)
                        // The menu is hidden right after deleting because its target highlight no
                        // longer exists.
                        model.hideSelectionMenu()
                    })
                }
            }
        }

        // 向上菜单时，箭头在卡片下方
        if (!menuBelow && menuWidthPx.value > 0f) {
            Canvas(
                modifier = Modifier
                    .width(with(density) { menuWidthPx.value.toDp() })
                    .height(8.dp)
            ) {
                // This mirrors the upper pointer, with the apex at y = 8dp pointing down toward
                // the selection.
                val path = Path().apply {
                    moveTo(triangleX - 6.dp.toPx(), 0f)
                    lineTo(triangleX, 8.dp.toPx())
                    lineTo(triangleX + 6.dp.toPx(), 0f)
                    close()
                }
                drawPath(path, Color(0xFF1A1A1A))
            }
        }
    }
}
