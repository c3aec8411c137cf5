package com.norbelix.reader.ui.animation

import androidx.compose.animation.core.SpringSpec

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
