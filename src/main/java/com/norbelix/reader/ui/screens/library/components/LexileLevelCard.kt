/*
 * Renders a clickable, fixed-height library card for one LexileBucket, taking its colours from
 * bucket.colors() and layering a decorative icon behind the level labels. LexileLevelCard builds
 * the card and its text, then hands the icon to DecorativeIcon, which picks its glyph from
 * getDecorativeIcon. When isCurrent is false the icon is static and faint. When it is true the
 * icon fades in over 600 ms, then rises, grows and brightens with an endless reversing pulse,
 * tinted from tabIndicator() instead of the bucket's text colour.
 */
package com.norbelix.reader.ui.screens.library.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material.icons.filled.FlightTakeoff
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.LocalFlorist
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import com.norbelix.reader.ui.screens.library.data.LexileBucket
import com.norbelix.reader.ui.theme.tabIndicator

/**
 * 蓝思级别入口卡 —— 按 [LexileBucket] 分配配色方案。
 * 当前级别时装饰图标为动画态，否则为静态。
 */
@Composable
fun LexileLevelCard(
    bucket: LexileBucket,
    isCurrent: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = bucket.colors()
    // The same shape feeds both clip and border, so the background, the clickable ripple and the 1
    // dp outline all share the 16 dp corners.
    val shape = RoundedCornerShape(16.dp)
    Box(
        modifier
            .fillMaxWidth()
            .height(76.dp)
            .clip(shape)
            .background(colors.background)
            .border(1.dp, colors.border, shape)
            .clickable(onClick = onClick),
    ) {
        // Box draws its children in order, so the icon, placed first, sits underneath the text
        // column.
        DecorativeIcon(bucket, isCurrent)
        // SpaceBetween pins the level label to the top and the label row to the bottom of the 52
        // dp left after 12 dp padding on the 76 dp height.
        Column(
            Modifier
                .fillMaxSize()
                .padding(12.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                bucket.levelLabel,
                fontSize = 13.sp,
                fontWeight = FontWeight.Black,
                color = colors.text,
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    bucket.zhLabel,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    color = colors.text,
                )
                // A small pill filled with the text colour at 12% alpha, so its contrast follows
                // whatever scheme the bucket supplies.
                Box(
                    Modifier
                        .clip(RoundedCornerShape(2.dp))
                        .background(colors.text.copy(alpha = 0.12f))
                        .padding(horizontal = 4.dp, vertical = 1.dp),
                ) {
                    Text(
                        bucket.enLabel,
                        fontSize = 9.sp,
                        color = colors.text,
                    )
                }
            }
        }
    }
}

/**
 * 卡片右下角装饰图标。
 *
 * - 非当前级别：[Alignment.BottomEnd] + 固定偏移 (2,2)，静态 alpha 0.10
 * - 当前级别：进入时渐入，之后纵向偏移、缩放与透明度随 pulse 动画起伏
 */
@Composable
private fun BoxScope.DecorativeIcon(bucket: LexileBucket, isCurrent: Boolean) {
    val colors = bucket.colors()
    val icon = getDecorativeIcon(bucket)

    // This branch returns before remember and the animation calls, so those only exist in
    // composition while the card is current.
    if (!isCurrent) {
        // 非 current：固定微小偏移 + 低 alpha
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .offset(x = 2.dp, y = 2.dp)
                .size(50.dp),
            tint = colors.text.copy(alpha = 0.10f),
        )
        return
    }
    // current：进入时渐入，之后随 pulse 起伏
    val entry = remember { Animatable(0f) }
    LaunchedEffect(isCurrent) {
        if (!isCurrent) return@LaunchedEffect
        // Snapping to 0 first makes each run of the effect replay the full fade-in from the start.
        entry.snapTo(0f)
        entry.animateTo(1f, animationSpec = tween(600))
    }
    val infinite = rememberInfiniteTransition(label = "lexile-current-icon")
    // pulse rises from 0 to 1 over 2500 ms, then falls back over another 2500 ms, forever.
    val pulse by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2500),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "lexile-current-icon-progress",
    )
    // entryProgress scales every pulse effect. At 0 the icon has no lift, scale 1 and alpha 0.1.
    // At 1 with pulse 0.5 it is lifted 2 dp, scaled to 1.125 and drawn at alpha 0.65.
    val entryProgress = entry.value
    val iconOffsetY = (-4f * pulse * entryProgress).dp
    // lerp(a, b, t) is a + (b - a) * t, so during the fade-in each value blends from its resting
    // value toward its pulsing value.
    val iconScale = lerp(1f, (1.1f + 0.05f * pulse), entryProgress)
    val iconAlpha = lerp(0.1f, 0.5f + 0.3f * pulse, entryProgress)

    Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .offset(x = 2.dp, y = iconOffsetY)
            .size(50.dp)
            .scale(iconScale),
        tint = tabIndicator().copy(alpha = iconAlpha),
    )
}

/** 把级别映射到一个 Material Icon，纯装饰无语义。 */
private fun getDecorativeIcon(bucket: LexileBucket): ImageVector = when (bucket) {
    // The when has no else branch, so each LexileBucket value needs its own icon here for the code
    // to compile.
    LexileBucket.BR_300 -> Icons.Default.Eco
    LexileBucket.L300_500 -> Icons.Default.LocalFlorist
    LexileBucket.L500_800 -> Icons.Default.WbSunny
    LexileBucket.L800_1000 -> Icons.Default.FlightTakeoff
    LexileBucket.L1000_1200 -> Icons.Default.LocalFireDepartment
    LexileBucket.L1200_PLUS -> Icons.Default.Diamond
}
