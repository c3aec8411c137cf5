/*
 * Collects animation timings and spring settings shared across the UI, plus small composable
 * helpers that animate a value toward a target with a tween. Each helper wraps Compose's
 * animate*AsState, so a new target starts an animation from the current value instead of jumping
 * to it. The label strings name each animation in Compose tooling.
 */
package com.norbelix.reader.ui.animation

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.Dp

/**
 * 转场动画常量
 */
object AnimationConstants {
    // 快速动画 - 150ms
    val Duration_Fast = 150
    
    // 普通动画 - 300ms
    val Duration_Normal = 300
    
    // 慢速动画 - 500ms
    val Duration_Slow = 500
    
    // 引子动画 - 800ms
    val Duration_Splash = 800
    
    // 弹簧动画配置 - damping=0.7, stiffness=400
    val Spring_Damping = androidx.compose.animation.core.SpringSpec<Float>(
        dampingRatio = 0.7f,
        stiffness = 400f
    )
    
    // 温和弹簧 - 阻尼更大、刚度更低
    val Spring_Gentle = androidx.compose.animation.core.SpringSpec<Float>(
        dampingRatio = 0.8f,
        stiffness = 300f
    )
}

/**
 * 按压时的缩放动画，未按压时恢复为 1
 */
@Composable
fun animatePressScale(pressed: Boolean, scale: Float = 0.96f): Float {
    // With the default scale, pressing animates toward 0.96f over 150 ms and releasing animates
    // back to 1f; reading through by makes this composable recompose on each frame of the change.
    val animatedScale by animateFloatAsState(
        targetValue = if (pressed) scale else 1f,
        animationSpec = tween(AnimationConstants.Duration_Fast),
        label = "press_scale"
    )
    return animatedScale
}

/**
 * Dp 数值的补间动画
 */
@Composable
fun animateDp(
    targetValue: Dp,
    durationMillis: Int = AnimationConstants.Duration_Normal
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
    durationMillis: Int = AnimationConstants.Duration_Normal,
    label: String = "float_animation"
): State<Float> = animateFloatAsState(
    targetValue = targetValue,
    animationSpec = tween(durationMillis),
    label = label
)
