package com.norbelix.reader.ui.animation

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.Dp

/**
 * 按压时的缩放动画，未按压时恢复为 1
 */
@Composable
fun animatePressScale(pressed: Boolean, scale: Float = 0.96f): Float {
    // Pressing shrinks to scale and releasing returns to 1, using the fast tween both ways. With
    // the default 0.96 the content draws at 96%.
    val animatedScale by animateFloatAsState(
        targetValue = if (pressed) scale else 1f,
        animationSpec = tween(AnimationConstants.duration_Fast),
        label = "press_scale"
    )
    // Returns the current frame's value, so callers recompose on every animation frame.
    return animatedScale
}

/**
 * Dp 数值的补间动画
 */
@Composable
fun animateDp(
    targetValue: Dp,
    durationMillis: Int = AnimationConstants.duration_Normal
): State<Dp> = animateDpAsState(
    targetValue = targetValue,
    animationSpec = tween(durationMillis),
    label = "dp_animation"
)

/**
 * Float 数值的补间动画
 */
@Composable
fun animateFloat(
    targetValue: Float,
    durationMillis: Int = AnimationConstants.duration_Normal,
    label: String = "float_animation"
): State<Float> = animateFloatAsState(
    targetValue = targetValue,
    animationSpec = tween(durationMillis),
    label = label
)
