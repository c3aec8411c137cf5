package com.norbelix.reader.ui.screens.reader.render

import android.net.Uri
import android.util.Log
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.Coil
import coil.request.ImageRequest
import com.norbelix.reader.ui.theme.ReaderTheme
import java.io.File

private const val TAG = "PageCanvas"

private val SELECTION_COLOR = Color(0xFF9370DB).copy(alpha = 0.25f)
private val HANDLE_COLOR = Color(0xFF7C4DFF)
private const val SELECTION_HANDLE_RADIUS_DP = 6f

/**
 * Unknown color names fall back to yellow.
 */
internal fun resolveHighlightColor(name: String): Color = when (name) {
    "yellow" -> Color(0xFFFFD54F)
    "green" -> Color(0xFF81C784)
    "blue" -> Color(0xFF64B5F6)
    "purple" -> Color(0xFFBA68C8)
    "red" -> Color(0xFFE57373)
    else -> Color(0xFFFFD54F)
}

// --- Tunable highlight render constants ---
/** Marker style alpha (full glyph-height fill). */
private const val MARKER_ALPHA = 0.35f

/** Highlighter style alpha (lower-part fill). */
private const val HIGHLIGHTER_ALPHA = 0.5f

/**
 * Highlighter rect covers this fraction of the glyph box height,
 * measured up from the glyph bottom.
 */
private const val HIGHLIGHTER_BOTTOM_RATIO = 0.6f

/** Underline stroke width (px). */
private const val UNDERLINE_STROKE_PX = 2.0f

/** Side line stroke width (px). */
private const val SIDE_LINE_STROKE_PX = 3.0f

/**
 * Selection handle circle sits this many radii below the character bottom.
 */
private const val HANDLE_DROP_RATIO = 1.0f

/**
 * Renders a parsed Page and handles word taps, long-press selection and handle dragging.
 * [scrollY] shifts the drawing down; touch positions are shifted back before hit testing.
 */
@Composable
fun PageCanvas(
    page: Page,
    theme: ReaderTheme,
    padX: Float = 48f,
    highlights: List<HighlightRenderModel> = emptyList(),
    scrollY: Float = 0f,
    onToggleControls: () -> Unit = {},
    onWordTapped: (String) -> Unit = {},
    onSelectionChanged: (String, Offset, Int, Int, Int, Int, Float) -> Unit = { _, _, _, _, _, _, _ -> },
    onHighlightClicked: (String) -> Unit = {},
    onSelectionDismissed: () -> Unit = {},
) {
    // Selection as item index + char offset at both ends
    var selectionState by remember { mutableStateOf(SelectionState()) }
    // Drawing is shifted down by scrollY, so a touch point moves up by the same amount to reach
    // content coordinates. With scrollY = 120, a tap at y = 300 hits content at y = 180.
    val fix = remember(scrollY) {
        { pos: Offset -> Offset(pos.x, pos.y - scrollY) }
    }
    val coordsHolder = remember { mutableStateOf<LayoutCoordinates?>(null) }

    // Holds the Context that the request builder and Coil's image loader need.
    val density = LocalContext.current
    val loadedImages = remember { mutableStateMapOf<String, ImageBitmap>() }
    val imageItems = page.items.filterIsInstance<PageItem.ImageItem>()
    for (imgItem in imageItems) {
        val imgUrl = imgItem.imageUrl
        // Keyed on the URL, so a load runs once per image URL rather than on every recomposition.
        LaunchedEffect(imgUrl) {
            try {
                val request = ImageRequest.Builder(density)
                    .data(
                        if (imgItem.imageUrl.startsWith("file://")) {
                            File(Uri.parse(imgItem.imageUrl).path ?: imgItem.imageUrl.removePrefix("file://")).let { f ->
                                if (!f.exists()) { Log.w(TAG, "Image file not found: ${f.absolutePath}"); return@LaunchedEffect }
                                f
                            }
                        } else {
                            imgItem.imageUrl
                        }
                    )
                    .allowHardware(false)
                    .build()
                val result = Coil.imageLoader(density).execute(request)
                val drawable = result.drawable
                // Only BitmapDrawable results are stored. Any other drawable is logged, and the
                // placeholder stays.
                if (drawable is BitmapDrawable) {
                    // Stored under the item's URL, which the draw pass uses to look the bitmap up.
                    loadedImages[imgItem.imageUrl] = drawable.bitmap.asImageBitmap()
                } else {
                    Log.w(TAG, "Unsupported drawable type for: ${imgItem.imageUrl}, drawable=${drawable?.javaClass?.simpleName}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load image: ${imgItem.imageUrl}", e)
            }
        }
    }

    // Handle circle drops HANDLE_DROP_RATIO × radius below the character bottom
    val baseRadius = with(LocalDensity.current) { SELECTION_HANDLE_RADIUS_DP.dp.toPx() }
    // HANDLE_DROP_RATIO is 1, so the drop equals the radius. At a density of 2.75 that is 6dp =
    // 16.5px for both.
    val handleDropPx = baseRadius * HANDLE_DROP_RATIO

    // Reports the selected text, a window anchor at its first line and the window Y of its bottom edge.
    val updateSelectionMenu: (SelectionState) -> Unit = { st ->
        if (st.isActive) {
            val n = st.normalizedRange()
            val buffer = StringBuilder()
            var firstBound = Offset.Zero
            var lastBound = Offset.Zero
            var hasBound = false
            for (idx in n.startItemIdx..n.endItemIdx) {
                val item = page.items.getOrNull(idx) as? PageItem.ParagraphSlice ?: continue
                // Slices between the two ends contribute their whole range, and only the end
                // slices use the selection offsets.
                val cs = if (idx == n.startItemIdx) n.startChar else item.startIndex
                val ce = if (idx == n.endItemIdx) n.endChar else item.endIndex
                if (cs >= ce) continue
                buffer.append(item.layoutResult.layoutInput.text.text.substring(cs, ce))
                // A newline separates consecutive slices in the reported text.
                if (idx != n.endItemIdx) buffer.append("\n")
                try {
                    if (!hasBound) {
                        val r = item.layoutResult.getBoundingBox(cs)
                        firstBound = Offset(r.left + padX, r.top + item.drawOffsetY)
                        hasBound = true
                    }
                    // End offsets are exclusive, so the last selected char is ce - 1.
                    val lastBox = item.layoutResult.getBoundingBox((ce - 1).coerceAtLeast(0))
                    lastBound = Offset(lastBox.right + padX, lastBox.bottom + item.drawOffsetY)
                } catch (_: Exception) { }
            }
            val text = buffer.toString().trim()
            // Nothing is reported when the selection is blank or no character box could be
            // measured.
            if (text.isNotBlank() && hasBound) {
                val coords = coordsHolder.value
                // The anchor's x is the midpoint between the first char's left edge and the last
                // char's right edge, and its y is the first char's top. Adding scrollY turns
                // content coordinates into canvas-local ones.
                val localAnchor = Offset(
                    (firstBound.x + lastBound.x) / 2f,
                    firstBound.y + scrollY,
                )
                // Before the first layout pass coordsHolder is null, and the anchor is reported in
                // canvas-local coordinates instead of window coordinates.
                val anchor = coords?.localToWindow(localAnchor) ?: localAnchor
                // Window Y of the selection's bottom edge
                val bottomBoundaryLocal = Offset(lastBound.x, lastBound.y + scrollY)
                val bottomBoundaryWindowY = coords?.localToWindow(bottomBoundaryLocal)?.y
                    ?: (lastBound.y + scrollY)
                onSelectionChanged(
                    text, anchor,
                    n.startItemIdx, n.startChar, n.endItemIdx, n.endChar,
                    bottomBoundaryWindowY,
                )
            }
        }
    }

    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { coordsHolder.value = it }
            // Long press selects a word; a tap dismisses an active selection, opens a tapped
            // highlight, reports a tapped word or toggles the reader controls. Keyed on the highlights too,
            // so a tap tests the current ones rather than those of the first composition.
            .pointerInput(page, highlights, scrollY) {
                detectTapGestures(
                    onLongPress = { offset ->
                        val slice = hitTestSlice(fix(offset), page.items, padX)
                        if (slice != null) {
                            val (itemIdx, item, charIdx) = slice
                            val text = item.layoutResult.layoutInput.text.text
                            // The hit offset may equal the exclusive end index, so it is clamped
                            // to the last character before word expansion.
                            val clampedIdx = charIdx.coerceIn(0, text.length - 1)
                            val (ws, we) = expandToWord(text, clampedIdx)
                            selectionState = SelectionState(itemIdx, ws, itemIdx, we, true)
                            updateSelectionMenu(selectionState)
                        }
                    },
                    onTap = { offset ->
                        if (selectionState.isActive) {
                            // clear selection & dismiss menu - do not toggle controls
                            selectionState = SelectionState()
                            // While a selection is active, a tap only clears it. Highlight and
                            // word lookup are skipped for that tap.
                            onSelectionDismissed()
                        } else {
                            // 1. highlight hit-test
                            val hitHighlightUuid = hitTestHighlight(fix(offset), page.items, highlights, padX)
                            // A tapped highlight takes precedence over word lookup.
                            if (hitHighlightUuid != null) {
                                onHighlightClicked(hitHighlightUuid)
                            } else {
                                // 2. slice hit-test: tapped word
                                val hit = hitTestSlice(fix(offset), page.items, padX)
                                val word = hit?.let { (_, item, charIdx) ->
                                    val text = item.layoutResult.layoutInput.text.text
                                    val ci = charIdx.coerceIn(0, text.length - 1)
                                    val (ws, we) = expandToWord(text, ci)
                                    text.substring(ws, we).trim()
                                }
                                // A tap counts as a word only if it has at least two characters
                                // and starts with a letter. Anything else, including a tap beside
                                // the text (hit is null), toggles the controls.
                                if (word != null && word.length >= 2 && word.first().isLetter()) {
                                    onWordTapped(word)
                                } else {
                                    onToggleControls()
                                }
                            }
                        }
                    },
                )
            }
            // Dragging a selection handle moves that end of the selection. The touch point is
            // lifted by [handleDropPx] so it maps to the character above the handle circle.
            .pointerInput(page, scrollY) {
                var draggingHandle: HandleHit? = null
                val onDragTo: (Offset, Boolean) -> Unit = { localPos, isStart ->
                    val target = fix(localPos)
                    val dropPos = Offset(target.x, target.y - handleDropPx)
                    val hit = hitTestSlice(dropPos, page.items, padX, baseRadius, true)
                        // outside every slice: snap to the nearest one
                        ?: clampSelectionToNearestSlice(dropPos, page.items, padX)
                    if (hit != null) {
                        val (idx, _, charIdx) = hit
                        selectionState = if (isStart) {
                            // A drag may carry the start end past the end end. normalizedRange
                            // swaps them when reading, so the stored ends can stay in any order.
                            selectionState.copy(startItemIndex = idx, startOffset = charIdx)
                        } else {
                            selectionState.copy(endItemIndex = idx, endOffset = charIdx)
                        }
                        updateSelectionMenu(selectionState)
                    }
                }
                awaitEachGesture {
                    // Sees the down even if it was already consumed. A gesture only becomes a drag
                    // when it starts on a handle of an active selection.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    draggingHandle = null
                    // With no active selection there are no handles, so the gesture is left alone.
                    if (!selectionState.isActive) return@awaitEachGesture
                    draggingHandle = hitTestHandle(
                        fix(down.position),
                        page.items,
                        selectionState.normalizedRange(),
                        padX,
                        baseRadius,
                        handleDropPx,
                    )
                    val handle = draggingHandle ?: return@awaitEachGesture
                    // Consuming the down marks this gesture as taken by the handle drag.
                    down.consume()
                    while (true) {
                        val event = awaitPointerEvent()
                        // Only the pointer that started the drag is followed. The drag ends when
                        // that pointer lifts or leaves the event.
                        val change = event.changes.firstOrNull { it.id == down.id } ?: break
                        if (!change.pressed) break
                        onDragTo(change.position, handle.isStart)
                        change.consume()
                    }
                    draggingHandle = null
                }
            },
    ) {
        drawRect(theme.backgroundColor)
        // draw page content at local coordinates (scroll applied via translate)
        drawContext.transform.translate(0f, scrollY)
        try {
            // 1. Selection highlight (bottom layer)
            if (selectionState.isActive) {
                drawSelectionHighlights(page.items, selectionState, padX)
            }

            // 2. User highlights
            if (highlights.isNotEmpty()) {
                drawHighlights(page.items, highlights, padX)
            }

            // 3. Text content
            page.items.filterIsInstance<PageItem.ParagraphSlice>().forEach { item ->
                clipRect(0f, item.clipTop, size.width, item.clipBottom) {
                    drawText(
                        textLayoutResult = item.layoutResult,
                        topLeft = Offset(padX, item.drawOffsetY),
                        color = theme.textColor,
                    )
                }
            }

            // 4. Image items — draw loaded bitmap or a faint placeholder
            for (item in page.items) {
                if (item is PageItem.ImageItem) {
                    val bitmap = loadedImages[item.imageUrl]
                    if (bitmap != null) {
                        val adjustedX = (item.xOffset + padX).toInt()
                        drawImage(
                            bitmap,
                            dstOffset = IntOffset(adjustedX, item.yOffset.toInt()),
                            dstSize = IntSize(item.width.toInt(), item.height.toInt()),
                        )
                    } else {
                        // Placeholder shown at the image's size until its bitmap is in
                        // loadedImages.
                        drawRect(
                            color = theme.textColor.copy(alpha = 0.05f),
                            topLeft = Offset(item.xOffset + padX, item.yOffset),
                            size = Size(item.width, item.height),
                        )
                    }
                }
            }

            // 5. Selection handles (top layer)
            if (selectionState.isActive) {
                drawSelectionHandles(page.items, selectionState, padX, baseRadius, handleDropPx)
            }
        } finally {
            // Undoes the translation in finally, so the canvas transform is restored even if a
            // draw step throws.
            drawContext.transform.translate(0f, -scrollY)
        }
    }
}

// ---------------------------------------------------------------------------
// Hit testing
// ---------------------------------------------------------------------------

/**
 * Horizontal centre of the start (or end) character of [range] in canvas coordinates.
 */
private fun anchorScreenX(
    items: List<PageItem>,
    range: NormRange,
    isStart: Boolean,
    padX: Float,
): Float? {
    return try {
        if (isStart) {
            val slice = items.getOrNull(range.startItemIdx) as? PageItem.ParagraphSlice ?: return null
            val box = slice.layoutResult.getBoundingBox(range.startChar)
            box.left + padX + (box.right - box.left) / 2f
        } else {
            val slice = items.getOrNull(range.endItemIdx) as? PageItem.ParagraphSlice ?: return null
            val box = slice.layoutResult.getBoundingBox((range.endChar - 1).coerceAtLeast(0))
            box.right + padX - (box.right - box.left) / 2f
        }
    } catch (_: Exception) {
        null
    }
}

/**
 * Which selection handle, if any, was touched at [pos] (canvas coordinates).
 *
 * - Start handle centre = (start char left, start char bottom + [dy])
 * - End handle centre = (end char right, end char bottom + [dy])
 *
 * A handle counts within 4 × [radius]. The nearer handle wins; on a tie
 * (e.g. a one-character selection) the start handle is returned.
 */
internal fun hitTestHandle(
    pos: Offset,
    items: List<PageItem>,
    range: NormRange,
    padX: Float,
    radius: Float,
    dy: Float,
): HandleHit? {
    // With a 16.5px radius, a touch within 66px of a handle centre counts.
    val maxDist = radius * 4f
    val maxDistSq = maxDist * maxDist

    val distSqStart = try {
        run {
            val item = items.getOrNull(range.startItemIdx) as? PageItem.ParagraphSlice
                ?: return@run Float.MAX_VALUE
            val box = item.layoutResult.getBoundingBox(range.startChar)
            val cx = box.left + padX
            // The centre sits dy below the char bottom, the same spot where drawSelectionHandles
            // draws the circle.
            val cy = box.bottom + item.drawOffsetY + dy
            val px = pos.x - cx
            val py = pos.y - cy
            val sq = px * px + py * py
            // An out-of-range distance becomes Float.MAX_VALUE, so it loses every comparison
            // below. When both ends are out of range, null is returned.
            if (sq <= maxDistSq) sq else Float.MAX_VALUE
        }
    } catch (_: Exception) {
        Float.MAX_VALUE
    }

    val distSqEnd = try {
        run {
            val item = items.getOrNull(range.endItemIdx) as? PageItem.ParagraphSlice
                ?: return@run Float.MAX_VALUE
            // endChar is exclusive, so the last selected char is endChar - 1. The coercion keeps a
            // zero endChar at index 0.
            val safeEnd = (range.endChar - 1).coerceAtLeast(0)
            val box = item.layoutResult.getBoundingBox(safeEnd)
            val cx = box.right + padX
            val cy = box.bottom + item.drawOffsetY + dy
            val px = pos.x - cx
            val py = pos.y - cy
            val sq = px * px + py * py
            if (sq <= maxDistSq) sq else Float.MAX_VALUE
        }
    } catch (_: Exception) {
        Float.MAX_VALUE
    }

    return when {
        distSqStart < distSqEnd -> HandleHit(isStart = true)
        distSqEnd < distSqStart -> HandleHit(isStart = false)
        // equal distance within range: prefer the start handle
        distSqStart != Float.MAX_VALUE -> HandleHit(isStart = true)
        else -> null
    }
}

/**
 * Finds the slice under [pos] as (itemIndex, slice, charOffset).
 *
 * [tolerance] adds vertical slack above clipTop and below clipBottom — used during drag
 * so moving "above the first line" or "below the last line" still clamps to nearby content.
 *
 * Unless [isDrag], a point left or right of the hit line's text yields null.
 */
private fun hitTestSlice(
    pos: Offset,
    items: List<PageItem>,
    padX: Float,
    tolerance: Float = 0f,
    isDrag: Boolean = false,
): Triple<Int, PageItem.ParagraphSlice, Int>? {
    // Slices are tried in list order. When bands overlap, which tolerance can cause, the earlier
    // slice wins.
    for ((idx, item) in items.withIndex()) {
        if (item !is PageItem.ParagraphSlice) continue
        val top = item.clipTop - tolerance
        val bottom = item.clipBottom + tolerance
        if (pos.y in top..bottom) {
            val relX = pos.x - padX
            val relY = pos.y - item.drawOffsetY
            // The layout can hold text outside this slice, so the offset is clamped to
            // [startIndex, endIndex]. endIndex is exclusive and can be returned.
            val charIdx = item.layoutResult.getOffsetForPosition(Offset(relX, relY))
                .coerceIn(item.startIndex, item.endIndex)
            // On tap, a point beside the line's text hits nothing
            if (!isDrag) {
                val lineIdx = item.layoutResult.getLineForOffset(charIdx)
                if (relX > item.layoutResult.getLineRight(lineIdx) ||
                    relX < item.layoutResult.getLineLeft(lineIdx)
                ) {
                    // Returns at once, without trying later slices, when the point is beside the
                    // text of the line it hit.
                    return null
                }
            }
            return Triple(idx, item, charIdx)
        }
    }
    return null
}

/**
 * Used when a dragged handle is outside every slice: picks the vertically nearest slice
 * to [pos] and snaps to its first char (above it) or its end (below it).
 */
private fun clampSelectionToNearestSlice(
    pos: Offset,
    items: List<PageItem>,
    padX: Float,
): Triple<Int, PageItem.ParagraphSlice, Int>? {
    var nearest: PageItem.ParagraphSlice? = null
    var nearestIdx = -1
    var nearestDist = Float.MAX_VALUE
    for ((idx, item) in items.withIndex()) {
        if (item !is PageItem.ParagraphSlice) continue
        // The distance is 0 for a point inside a slice's band. The strict comparison below keeps
        // the earlier slice on ties.
        val d = when {
            pos.y < item.clipTop -> item.clipTop - pos.y
            pos.y > item.clipBottom -> pos.y - item.clipBottom
            else -> 0f
        }
        if (d < nearestDist) {
            nearestDist = d
            nearest = item
            nearestIdx = idx
        }
    }
    val snap = nearest ?: return null
    // Below the slice → its end index (selection char-range is exclusive end), otherwise its start.
    val charIdx = if (pos.y > snap.clipBottom) snap.endIndex else snap.startIndex
    return Triple(nearestIdx, snap, charIdx)
}

/**
 * Expand a char position to word boundaries.
 * Returns (wordStart, wordEnd) where wordEnd is exclusive.
 */
private fun expandToWord(text: String, charIdx: Int): Pair<Int, Int> {
    if (text.isEmpty()) return 0 to 0
    val idx = charIdx.coerceIn(0, text.length - 1)
    var start = idx
    while (start > 0 && !isWordBoundary(text[start - 1])) start--
    var end = idx
    // The do-while always advances end at least once, so the result spans at least one character
    // even when charIdx sits on a boundary. In "Hi there", index 1 gives (0, 2), which is "Hi".
    do {
        end++
    } while (end < text.length && !isWordBoundary(text[end]))
    return start to end
}

/**
 * Hyphens and apostrophes split words, so "don't" yields "don" or "t". Text without spaces or
 * these marks, such as CJK, expands to the whole run up to the next boundary.
 */
private fun isWordBoundary(c: Char): Boolean =
    c.isWhitespace() || c in ".,;:!?\"'()[]{}<>-/"

// ---------------------------------------------------------------------------
// Selection rendering
// ---------------------------------------------------------------------------

/**
 * Returns a normalized range where (startItemIdx, startChar) <= (endItemIdx, endChar).
 */
internal fun SelectionState.normalizedRange(): NormRange {
    // Item index is compared first, and char offset only within the same item.
    val swapped = startItemIndex > endItemIndex ||
        (startItemIndex == endItemIndex && startOffset > endOffset)
    return if (swapped) NormRange(endItemIndex, endOffset, startItemIndex, startOffset)
    else NormRange(startItemIndex, startOffset, endItemIndex, endOffset)
}

private fun DrawScope.drawSelectionHighlights(
    items: List<PageItem>,
    state: SelectionState,
    padX: Float,
) {
    val r = state.normalizedRange()

    for (itemIdx in r.startItemIdx..r.endItemIdx) {
        val item = items.getOrNull(itemIdx) as? PageItem.ParagraphSlice ?: continue
        val charStart = if (itemIdx == r.startItemIdx) r.startChar else item.startIndex
        val charEnd = if (itemIdx == r.endItemIdx) r.endChar else item.endIndex
        if (charStart >= charEnd) continue

        clipRect(
            0f, item.clipTop, size.width, item.clipBottom,
        ) {
            // Each character gets its own box, so selection fill follows glyph boxes and leaves
            // gaps between lines unfilled.
            for (c in charStart until charEnd) {
                try {
                    val box = item.layoutResult.getBoundingBox(c)
                    drawRect(
                        color = SELECTION_COLOR,
                        topLeft = Offset(box.left + padX, box.top + item.drawOffsetY),
                        size = Size(box.right - box.left, box.bottom - box.top),
                    )
                } catch (_: Exception) {
                    // skip invalid char range
                }
            }
        }
    }
}

/**
 * Draws the selection handles: a vertical bar along the start char's left edge and the
 * end char's right edge, each with a circle [dy] below the character bottom.
 */
private fun DrawScope.drawSelectionHandles(
    items: List<PageItem>,
    state: SelectionState,
    padX: Float,
    radius: Float,
    dy: Float,
) {
    val r = state.normalizedRange()

    // Start handle: left edge of the start char
    items.getOrNull(r.startItemIdx)?.let { item ->
        val slice = item as? PageItem.ParagraphSlice
        if (slice != null) {
            try {
                val box = slice.layoutResult.getBoundingBox(r.startChar)
                val startX = box.left + padX
                val ballTop = box.top + slice.drawOffsetY
                val ballBottom = box.bottom + slice.drawOffsetY
                drawLine(HANDLE_COLOR, Offset(startX, ballTop), Offset(startX, ballBottom), strokeWidth = 4f)
                drawCircle(HANDLE_COLOR, radius, Offset(startX, ballBottom + dy))
            } catch (_: Exception) { }
        }
    }

    // End handle: right edge of the last selected char
    items.getOrNull(r.endItemIdx)?.let { item ->
        val slice = item as? PageItem.ParagraphSlice
        if (slice != null) {
            try {
                val box = slice.layoutResult.getBoundingBox(
                    (r.endChar - 1).coerceAtLeast(0),
                )
                val endX = box.right + padX
                val ballTop = box.top + slice.drawOffsetY
                val ballBottom = box.bottom + slice.drawOffsetY
                drawLine(HANDLE_COLOR, Offset(endX, ballTop), Offset(endX, ballBottom), strokeWidth = 4f)
                drawCircle(HANDLE_COLOR, radius, Offset(endX, ballBottom + dy))
            } catch (_: Exception) { }
        }
    }
}

// ---------------------------------------------------------------------------
// Highlight rendering & hit detection
// ---------------------------------------------------------------------------

private fun DrawScope.drawHighlights(
    items: List<PageItem>,
    highlights: List<HighlightRenderModel>,
    padX: Float,
) {
    // Slices with a negative elementIndex are never matched to a highlight.
    val slices = items.filterIsInstance<PageItem.ParagraphSlice>().filter { it.elementIndex >= 0 }
    val sliceByElement = slices.groupBy { it.elementIndex }

    for (h in highlights) {
        // A highlight whose element has no slice on this page draws nothing.
        val matchingSlices = sliceByElement[h.elementIndex] ?: continue
        val color = resolveHighlightColor(h.color)

        when (h.style) {
            HighlightStyle.MARKER -> drawMarkerOrHighlighter(items, h, color, padX, MARKER_ALPHA, fullHeight = true)
            HighlightStyle.HIGHLIGHTER -> drawMarkerOrHighlighter(items, h, color, padX, HIGHLIGHTER_ALPHA, fullHeight = false)
            HighlightStyle.UNDERLINE -> drawLineDecor(matchingSlices, h, color, padX, HighlightStyle.UNDERLINE)
            HighlightStyle.SQUIGGLE -> drawLineDecor(matchingSlices, h, color, padX, HighlightStyle.SQUIGGLE)
            HighlightStyle.SIDE_LINE -> drawSideLine(matchingSlices, h, color, padX)
        }
    }
}

/**
 * Marker (full glyph-height fill) or Highlighter (lower [HIGHLIGHTER_BOTTOM_RATIO] of the glyph box).
 * Differs only in alpha + vertical extent.
 */
private fun DrawScope.drawMarkerOrHighlighter(
    items: List<PageItem>,
    h: HighlightRenderModel,
    baseColor: Color,
    padX: Float,
    alpha: Float,
    fullHeight: Boolean,
) {
    val color = baseColor.copy(alpha = alpha)
    items.filterIsInstance<PageItem.ParagraphSlice>()
        .filter { it.elementIndex == h.elementIndex }
        .forEach { slice ->
            val start = h.startOffsetInElement.coerceAtLeast(slice.startIndex)
            // The highlight range is clipped to this slice's range. An empty intersection is
            // skipped.
            val end = h.endOffsetInElement.coerceAtMost(slice.endIndex)
            if (start >= end) return@forEach
            clipRect(0f, slice.clipTop, size.width, slice.clipBottom) {
                for (c in start until end) {
                    try {
                        val box = slice.layoutResult.getBoundingBox(c)
                        // For a box from 10 to 40, the highlighter rect starts at 40 - 30 × 0.6 =
                        // 22, covering the bottom 18px.
                        val rectTop = if (fullHeight) box.top
                                      else box.bottom - (box.bottom - box.top) * HIGHLIGHTER_BOTTOM_RATIO
                        drawRect(
                            color = color,
                            topLeft = Offset(box.left + padX, rectTop + slice.drawOffsetY),
                            size = Size(box.right - box.left, box.bottom - rectTop),
                        )
                    } catch (_: Exception) {
                        // skip invalid char range
                    }
                }
            }
        }
}

/**
 * Per-line horizontal decoration — UNDERLINE or SQUIGGLE.
 * Start/end follow the actual character bounding boxes; multi-line ranges get one stroke per line.
 */
private fun DrawScope.drawLineDecor(
    slices: List<PageItem.ParagraphSlice>,
    h: HighlightRenderModel,
    baseColor: Color,
    padX: Float,
    style: HighlightStyle,
) {
    for (item in slices) {
        val start = h.startOffsetInElement.coerceAtLeast(item.startIndex)
        val end = h.endOffsetInElement.coerceAtMost(item.endIndex)
        if (start >= end) continue

        val firstLineIdx = item.layoutResult.getLineForOffset(start)
        // end is exclusive, so the last line is found from end - 1.
        val lastLineIdx = item.layoutResult.getLineForOffset((end - 1).coerceAtLeast(start))
        if (firstLineIdx > lastLineIdx) continue

        for (lineIdx in firstLineIdx..lastLineIdx) {
            val lineS = if (lineIdx == firstLineIdx) start else item.layoutResult.getLineStart(lineIdx)
            val lineE = if (lineIdx == lastLineIdx) end else item.layoutResult.getLineEnd(lineIdx)
            if (lineS >= lineE) continue
            // 按 line bounds + 本 highlight 范围: 起点从首字符 left,终点从
            // 末字符 right. Multi-line sub-highlights don't underline the entire line.
            val firstCharRect = item.layoutResult.getBoundingBox(lineS)
            val lastCharRect = item.layoutResult.getBoundingBox((lineE - 1).coerceAtLeast(lineS))
            val xStart = firstCharRect.left + padX
            val xEnd = lastCharRect.right + padX
            // 2px above the line bottom.
            val y = item.layoutResult.getLineBottom(lineIdx) + item.drawOffsetY - 2f
            when (style) {
                HighlightStyle.UNDERLINE -> drawLine(
                    color = baseColor.copy(alpha = 0.85f),
                    start = Offset(xStart, y),
                    end = Offset(xEnd, y),
                    strokeWidth = UNDERLINE_STROKE_PX,
                )
                HighlightStyle.SQUIGGLE -> drawSquiggle(
                    color = baseColor,
                    xStart = xStart,
                    xEnd = xEnd,
                    baseY = y,
                )
                else -> Unit
            }
        }
    }
}

/** Squiggle path: horizontal wave alternating up and down every ~6px. */
private fun DrawScope.drawSquiggle(
    color: Color,
    xStart: Float,
    xEnd: Float,
    baseY: Float,
) {
    // An empty or reversed span draws nothing.
    if (xEnd <= xStart) return
    val path = Path()
    val waveHeight = 2f
    val waveLength = 6f
    var x = xStart
    var phase = true
    path.moveTo(x, baseY)
    while (x < xEnd) {
        // The last segment is cut at xEnd. From 0 to 15 the segments are 0–6 (up), 6–12 (down) and
        // 12–15 (up).
        val nx = (x + waveLength).coerceAtMost(xEnd)
        // Quadratic segment bulging up or down, alternating per wavelength.
        val ctrlUp = if (phase) -waveHeight else waveHeight
        // A quadratic Bézier peaks at half its control offset, so a waveHeight of 2 gives a bulge
        // of about 1px. Negative y points up.
        path.quadraticBezierTo(
            (x + nx) / 2f,
            baseY + ctrlUp,
            nx,
            baseY,
        )
        x = nx
        phase = !phase
    }
    drawPath(
        path = path,
        color = color.copy(alpha = 0.85f),
        style = Stroke(width = 4f),
    )
}

/** Side line: vertical bar to the LEFT of block's text. */
private fun DrawScope.drawSideLine(
    slices: List<PageItem.ParagraphSlice>,
    h: HighlightRenderModel,
    baseColor: Color,
    padX: Float,
) {
    for (item in slices) {
        val start = h.startOffsetInElement.coerceAtLeast(item.startIndex)
        val end = h.endOffsetInElement.coerceAtMost(item.endIndex)
        if (start >= end) continue

        val firstCharRect = item.layoutResult.getBoundingBox(start)
        val lastCharRect = item.layoutResult.getBoundingBox((end - 1).coerceAtLeast(start))
        // Each slice gets one bar, 4px left of the first highlighted char's left edge. It runs
        // from that char's top to the last highlighted char's bottom.
        val x = firstCharRect.left + padX - 4f
        val top = firstCharRect.top + item.drawOffsetY
        val bottom = lastCharRect.bottom + item.drawOffsetY
        if (bottom <= top) continue

        drawLine(
            color = baseColor.copy(alpha = 0.85f),
            start = Offset(x, top),
            end = Offset(x, bottom),
            strokeWidth = SIDE_LINE_STROKE_PX,
        )
    }
}

/**
 * Returns the clientUuid of the highlight under [pos]. Vertically the char's bounding box
 * must contain the point; horizontally a 4px slack is allowed on both sides.
 */
private fun hitTestHighlight(
    pos: Offset,
    items: List<PageItem>,
    highlights: List<HighlightRenderModel>,
    padX: Float,
): String? {
    if (highlights.isEmpty()) return null
    val threshold = 4f
    for (item in items) {
        if (item !is PageItem.ParagraphSlice) continue
        // Only slices whose visible band contains the point are searched.
        if (pos.y < item.clipTop || pos.y > item.clipBottom) continue
        for (h in highlights) {
            if (h.elementIndex != item.elementIndex) continue
            val start = h.startOffsetInElement.coerceAtLeast(item.startIndex)
            val end = h.endOffsetInElement.coerceAtMost(item.endIndex)
            if (start >= end) continue
            for (c in start until end) {
                val box = item.layoutResult.getBoundingBox(c)
                val y1 = box.top + item.drawOffsetY
                val y2 = box.bottom + item.drawOffsetY
                if (pos.y < y1 || pos.y > y2) continue
                val xL = box.left + padX
                val xR = box.right + padX
                // Allows 4px of slack on either side of the char box horizontally.
                if (pos.x in (xL - threshold)..(xR + threshold)) {
                    return h.clientUuid
                }
            }
        }
    }
    return null
}
