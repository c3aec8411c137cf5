/*
 * Handles one press gesture for moving selection handles. It waits for an unconsumed down and
 * stops unless a selection is active and the press hits a handle. It then reports each new pointer
 * position, with which handle is dragged, until release. The shared draggingStart ref holds that
 * handle choice and is cleared on release.
 */
package com.norbelix.reader.ui.screens.reader.render

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.jvm.internal.Ref

/** 选区手柄拖动：按下命中起/止手柄后，随指针移动调整对应端点，抬起时复位。 */
suspend fun AwaitPointerEventScope.pageCanvasSelectionDrag(
    toPageCoords: (Offset) -> Offset,
    page: Page,
    padX: Float,
    handleRadiusPx: Float,
    handleDropPx: Float,
    draggingStart: Ref.ObjectRef<Boolean?>,
    applyHandleDrag: (Offset, Boolean) -> Unit,
    selectionState: MutableState<SelectionState>
) {
    val down = awaitFirstDown(requireUnconsumed = true)
    // 仅在已有选中时才处理手柄
    if (!selectionState.value.isActive) return

    val range = selectionState.value.normalizedRange()
    val hit = hitTestHandle(
        toPageCoords(down.position),
        page.items,
        range,
        padX,
        handleRadiusPx,
        handleDropPx
    ) ?: return
    down.consume()
    // 手柄命中：记录拖的是起点还是终点手柄
    draggingStart.element = hit.isStart
    // The first call uses the down position, so the endpoint follows the finger before any move.
    applyHandleDrag(down.position, draggingStart.element!!)
    var lastPos = down.position
    while (true) {
        // Only the first pointer change is tracked.
        val ch = awaitPointerEvent().changes.first()
        if (!ch.pressed) {
            draggingStart.element = null  // 抬起后复位
            return
        }
        // Unchanged positions are skipped, so applyHandleDrag runs only on real movement.
        if (ch.position != lastPos) {
            ch.consume()
            applyHandleDrag(ch.position, draggingStart.element!!)
            lastPos = ch.position
        }
    }
}
