/*
 * Shows one PDF page as an image the user can zoom and pan, with a canvas on top that paints saved
 * highlights and the current selection from the page's text layer. Zoom and pan are kept in
 * per-page state. That state drives the image's graphics layer and also a PdfCoordTransform, which
 * is rebuilt for each draw and each tap. Taps and long presses are mapped through that same
 * transform to character indices, which are passed to the callbacks. A tap that hits no character,
 * or any tap on a scanned page or a page without text, toggles the reader controls instead.
 */
package com.norbelix.reader.ui.screens.reader.render.pdf

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter

@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
fun PdfPageRenderer(
    pageIndex: Int,
    imageUrl: String,
    pdfWidthPt: Float,
    pdfHeightPt: Float,
    textLayer: PdfTextLayer,
    highlights: List<PdfHighlightModel> = emptyList(),
    selection: PdfSelectionState = PdfSelectionState.INACTIVE,
    isScanned: Boolean = false,
    onWordTapped: (String) -> Unit = {},
    onLongPress: (Int) -> Unit = {},
    onTap: (Int) -> Unit = {},
    onToggleControls: () -> Unit = {},
) {
    // The state is keyed on pageIndex, so showing a different page starts it again at 1x with no
    // offset.
    var userScale by remember(pageIndex) { mutableFloatStateOf(1f) }
    var offsetX by remember(pageIndex) { mutableFloatStateOf(0f) }
    var offsetY by remember(pageIndex) { mutableFloatStateOf(0f) }

    // The image loads asynchronously, so the page can be blank for a moment while the painter
    // still fills the same sized box.
    val painter = rememberAsyncImagePainter(imageUrl)

    // Keeps every drawing and hit-test use of the scale between 1x and 5x; for example, 6f becomes
    // 5f.
    val clampedScale = userScale.coerceIn(1f, 5f)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (pdfWidthPt > 0f && pdfHeightPt > 0f) Modifier
                else Modifier.height(400.dp)
            )
            // Pinch zoom + pan gesture; at 1x a one-finger drag is left to the pager, which turns the page.
            .transformable(rememberTransformableState { zoom, panDelta, _ ->
                    val newScale = (userScale * zoom).coerceIn(1f, 5f)
                    // The product is clamped first; for example, userScale 4 with a pinch zoom of
                    // 1.5 stores 5, not 6.
                    userScale = newScale
                    // The 1.01 margin treats a scale slightly above 1 as unzoomed. For example,
                    // zooming from 2 by 0.5 gives 1.0, which clears both offsets so the page snaps
                    // back to its origin.
                    if (newScale > 1.01f) {
                        offsetX += panDelta.x
                        offsetY += panDelta.y
                    } else {
                        offsetX = 0f
                        offsetY = 0f
                    }
            }, canPan = { userScale > 1.01f })
            .pointerInput(pageIndex, textLayer, isScanned, clampedScale) {
                // Tap / long-press → hit testing; restarted when the zoom changes, so taps use the scale on screen
                detectTapGestures(
                    onLongPress = { tapOffset ->
                        if (!isScanned && textLayer.chars.isNotEmpty()) {
                            // The size here is the width of the pointer area in pixels; before
                            // layout it is 0 and no hit test can be made.
                            val canvasWidth = size.width.toFloat()
                            if (canvasWidth <= 0f) return@detectTapGestures
                            // Built with the same scale and offsets as the image's graphics layer,
                            // so the tap point maps to the glyph that is actually drawn under the
                            // finger.
                            val transform = PdfCoordTransform.fitToWidth(
                                canvasWidth = canvasWidth,
                                pdfWidthPt = pdfWidthPt,
                                pdfHeightPt = pdfHeightPt,
                                userScale = clampedScale,
                                offsetX = offsetX,
                                offsetY = offsetY,
                            )
                            val idx = PdfHitTest.hit(
                                transform = transform,
                                textLayer = textLayer,
                                screenX = tapOffset.x,
                                screenY = tapOffset.y,
                            )
                            // A negative index means no character lies under the point; a long
                            // press on empty space does nothing, unlike a plain tap.
                            if (idx >= 0) {
                                onLongPress(idx)
                            }
                        }
                    },
                    onTap = { tapOffset ->
                        if (!isScanned && textLayer.chars.isNotEmpty()) {
                            val canvasWidth = size.width.toFloat()
                            // With no measured width there is nothing to hit-test, so the tap
                            // falls back to toggling the controls.
                            if (canvasWidth <= 0f) {
                                onToggleControls()
                                return@detectTapGestures
                            }
                            val transform = PdfCoordTransform.fitToWidth(
                                canvasWidth = canvasWidth,
                                pdfWidthPt = pdfWidthPt,
                                pdfHeightPt = pdfHeightPt,
                                userScale = clampedScale,
                                offsetX = offsetX,
                                offsetY = offsetY,
                            )
                            val idx = PdfHitTest.hit(
                                transform = transform,
                                textLayer = textLayer,
                                screenX = tapOffset.x,
                                screenY = tapOffset.y,
                            )
                            if (idx >= 0) {
                                // The character index is reported first; the word lookup below is
                                // an additional callback, not a replacement.
                                onTap(idx)
                                // Also expand to the tapped word
                                val wordRange = PdfHitTest.expandToWord(textLayer, idx)
                                // expandToWord yields a pair used as subList bounds, so second is
                                // exclusive; for example, (10, 15) joins the characters at 10
                                // through 14.
                                val word = PdfTextLayerCodec.joinText(
                                    textLayer.chars.subList(wordRange.first, wordRange.second)
                                )
                                // Whitespace-only or empty words are not reported.
                                if (word.isNotBlank()) {
                                    onWordTapped(word)
                                }
                            } else {
                                // Tapped empty area → toggle controls
                                onToggleControls()
                            }
                        } else {
                            // Scanned pages and pages with an empty text layer never hit-test, so
                            // every tap there only toggles the controls.
                            onToggleControls()
                        }
                    }
                )
            },
    ) {
        // Page image
        Image(
            painter = painter,
            contentDescription = "PDF page $pageIndex",
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (pdfWidthPt > 0f && pdfHeightPt > 0f) Modifier.aspectRatio(pdfWidthPt / pdfHeightPt)
                    else Modifier
                )
                .graphicsLayer(
                    scaleX = clampedScale,
                    scaleY = clampedScale,
                    translationX = offsetX,
                    translationY = offsetY,
                    // Scaled from the top-left corner, as PdfCoordTransform maps taps and highlights.
                    transformOrigin = TransformOrigin(0f, 0f),
                ),
        )

        // Highlight overlay canvas
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (pdfWidthPt > 0f && pdfHeightPt > 0f) Modifier.aspectRatio(pdfWidthPt / pdfHeightPt)
                    else Modifier.height(400.dp)
                ),
        ) {
            val canvasWidth = size.width
            // Drawing is skipped before layout and when the PDF width is unknown, which is the
            // case where the box falls back to a fixed 400dp height.
            if (canvasWidth <= 0f || pdfWidthPt <= 0f) return@Canvas

            // The transform is rebuilt on every draw from the current scale and offsets, so the
            // overlay follows pinch and pan along with the image.
            val transform = PdfCoordTransform.fitToWidth(
                canvasWidth = canvasWidth,
                pdfWidthPt = pdfWidthPt,
                pdfHeightPt = pdfHeightPt,
                userScale = clampedScale,
                offsetX = offsetX,
                offsetY = offsetY,
            )

            // Draw saved highlights
            if (textLayer.chars.isNotEmpty()) {
                for (h in highlights) {
                    // The highlight list can hold other pages, so only entries for this page are
                    // painted.
                    if (h.pageIndex == pageIndex) {
                        PdfHighlightRenderer.drawHighlight(
                            scope = this,
                            chars = textLayer.chars,
                            startChar = h.startChar,
                            endChar = h.endChar,
                            transform = transform,
                            style = h.style,
                            colorName = h.color,
                        )
                    }
                }

                // Draw current selection overlay
                if (!selection.isEmpty && selection.pageIndex == pageIndex) {
                    val startIdx = selection.startCharIndex
                    // The end index is exclusive, as the loop uses until; start 3 and end 6 paint
                    // characters 3, 4 and 5.
                    val endIdx = selection.endCharIndex
                    // Drawn at 35% alpha so the page text stays readable under the selection.
                    val selectionColor = Color(0xFFFFD54F).copy(alpha = 0.35f)
                    for (i in startIdx until endIdx) {
                        // Indices outside the text layer are skipped, so a selection that does not
                        // fit this layer draws only the characters that exist instead of throwing.
                        if (i !in textLayer.chars.indices) continue
                        val pc = textLayer.chars[i]
                        // The mapped point is used as the top-left corner of the rectangle for the
                        // glyph.
                        val (sx, sy) = transform.pdfToScreen(pc.x, pc.y)
                        val w = pc.w * transform.totalScale
                        // Glyph sizes are in PDF points and are multiplied by the same total scale
                        // as the positions; a glyph 6pt wide at totalScale 2 covers 12px.
                        val h = pc.h * transform.totalScale
                        drawRect(
                            color = selectionColor,
                            topLeft = Offset(sx, sy),
                            size = Size(w, h),
                        )
                    }
                }
            }
        }
    }
}
