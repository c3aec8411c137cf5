/*
 * PressableScale wraps content in a Box that shrinks toward pressedScale while a pointer is held
 * down and springs back when the pointer is released or the press is cancelled. A tap-gesture
 * detector emits Press and then Release or Cancel into a remembered MutableInteractionSource.
 * collectIsPressedAsState turns those events into a pressed flag, which picks the target scale
 * that animateFloatAsState springs toward. The animated value is drawn through graphicsLayer and
 * is also passed to content.
 */
package com.norbelix.reader.ui.animation

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback

/**
 * 按压缩放
 */
@Composable
fun PressableScale(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    pressedScale: Float = 0.96f,
    hapticEnabled: Boolean = false,
    onPress: (() -> Unit)? = null,
    content: @Composable (scale: Float) -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val haptic = LocalHapticFeedback.current

    var targetScale by remember { mutableStateOf(1f) }

    // Recomputed on every recomposition, so while enabled is false the target stays 1f even if a
    // press is still reported.
    targetScale = if (enabled && isPressed) pressedScale else 1f

    // A damping ratio below 1 lets the spring overshoot, so the scale rebounds slightly past 1f on
    // release before settling.
    val animatedScale by animateFloatAsState(
        targetValue = targetScale,
        animationSpec = spring(
            dampingRatio = 0.5f,
            stiffness = 1500f
        ),
        label = "press_scale"
    )

    // Rebuilt whenever any of these inputs changes, so the gesture block sees their current
    // values.
    val pointerInputModifier = remember(enabled, hapticEnabled, haptic, onPress) {
        Modifier.pointerInput(enabled) {
            if (enabled) {
                detectTapGestures(
                    onPress = { offset ->
                        if (hapticEnabled) {
                            // Fires on touch-down, before onPress, not on a completed tap.
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        }
                        onPress?.invoke()
                        // 把按压状态同步到 interactionSource，驱动缩放
                        val press = PressInteraction.Press(offset)
                        interactionSource.emit(press)
                        val released = tryAwaitRelease()
                        interactionSource.emit(
                            if (released) PressInteraction.Release(press) else PressInteraction.Cancel(press)
                        )
                    }
                )
            }
        }
    }

    Box(
        modifier = modifier
            .then(pointerInputModifier)
            .graphicsLayer {
                // Scaling in the graphics layer changes only drawing, so the Box keeps its
                // measured size and neighbours do not move.
                scaleX = animatedScale
                scaleY = animatedScale
            }
    ) {
        // Content gets the scale as well, for its own effects.
        content(animatedScale)
    }
}
