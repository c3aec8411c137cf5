/*
 * A generic tab layout that pairs a clickable header row with a HorizontalPager, both driven by
 * one PagerState. Tapping a label launches a page scroll. The pager's currentPage and
 * currentPageOffsetFraction then set each label's colour and scale, and the horizontal offset of a
 * solid indicator bar. A single tab width, taken from the first label that reports its size, is
 * used for every label, for the indicator's width and for its position. Page changes reach the
 * caller through onTabSelected from an effect keyed on currentPage.
 */
package com.norbelix.reader.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelix.reader.ui.theme.AcademicBlue
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 丝滑Tab容器
 * - 底部指示器随页面滑动同步平移
 * - 可定制颜色与尺寸
 */
@Composable
fun <T> SmoothTabLayout(
    tabs: List<T>,
    modifier: Modifier = Modifier,
    initialPage: Int = 0,
    selectedColor: Color = AcademicBlue,
    unselectedColor: Color = Color(0xFF9CA3AF),
    indicatorColor: Color = AcademicBlue,
    indicatorHeight: Dp = 3.dp,
    tabHeight: Dp = 48.dp,
    horizontalPadding: Dp = 12.dp,
    cornerRadius: Dp = 2.dp,
    onTabSelected: ((Int) -> Unit)? = null,
    content: @Composable (page: Int) -> Unit
) {
    // Click callbacks are not suspend contexts, so this scope is needed to launch
    // animateScrollToPage.
    val coroutineScope = rememberCoroutineScope()
    // pageCount reads tabs.size through a lambda, so the count follows the current list, while
    // initialPage only applies when the state is first created.
    val pagerState = rememberPagerState(
        initialPage = initialPage,
        pageCount = { tabs.size }
    )

    // 当Pager页面改变时通知选中Tab
    LaunchedEffect(pagerState.currentPage) {
        // The effect also runs once on first composition, so the caller is told the initial page
        // too.
        onTabSelected?.invoke(pagerState.currentPage)
    }

    Column(modifier = modifier) {
        // Tab头部
        SmoothTabHeader(
            tabs = tabs,
            pagerState = pagerState,
            selectedColor = selectedColor,
            unselectedColor = unselectedColor,
            indicatorColor = indicatorColor,
            indicatorHeight = indicatorHeight,
            tabHeight = tabHeight,
            horizontalPadding = horizontalPadding,
            cornerRadius = cornerRadius,
            onTabSelected = { page ->
                coroutineScope.launch {
                    // The header does not move the indicator itself on a click; it follows the
                    // pager's state as this scroll proceeds.
                    pagerState.animateScrollToPage(page)
                }
            }
        )

        // Pager内容区域
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth(),
            key = { tabs[it].toString() }
        ) { page ->
            content(page)
        }
    }
}

/**
 * Renders the labels and the indicator, using pager fraction and one measured tab width for both.
 */
@Composable
private fun <T> SmoothTabHeader(
    tabs: List<T>,
    pagerState: PagerState,
    selectedColor: Color,
    unselectedColor: Color,
    indicatorColor: Color,
    indicatorHeight: Dp,
    tabHeight: Dp,
    horizontalPadding: Dp,
    cornerRadius: Dp,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Used to turn the measured pixel width into dp and the dp padding into pixels.
    val density = LocalDensity.current

    // 每个Tab的宽度（像素和Dp）
    val tabWidthPx = remember { mutableFloatStateOf(0f) }
    // Holds the dp value as a plain float; it sizes each TabItem and the indicator.
    val tabWidthDp = remember { mutableFloatStateOf(0f) }

    // 指示器动画偏移量
    val indicatorOffset = remember { Animatable(0f) }

    // 当页面变化完成时，动画到目标位置
    LaunchedEffect(pagerState.currentPage, tabWidthPx.floatValue) {
        // Until a width is measured, every target would be 0, so the animation is skipped.
        if (tabWidthPx.floatValue > 0) {
            // This effect and the next both drive indicatorOffset; a newer animateTo or snapTo on
            // an Animatable cancels the running one, so the latest call decides the motion.
            indicatorOffset.animateTo(
                targetValue = pagerState.currentPage * tabWidthPx.floatValue,
                animationSpec = spring(
                    dampingRatio = 0.5f,
                    stiffness = 1500f
                )
            )
        }
    }

    // 滑动过程中同步偏移
    val currentOffset = pagerState.currentPageOffsetFraction
    val currentPage = pagerState.currentPage
    // Reading the fraction during composition recomposes on every scroll frame, restarting this
    // effect with fresh keys so the indicator tracks the drag.
    LaunchedEffect(currentOffset, currentPage, tabWidthPx.floatValue) {
        // A zero fraction means the pager has settled, and the indicator springs to the page's
        // position. Example: page 1, fraction 0.3, width 220px gives 286px.
        if (currentOffset != 0f && tabWidthPx.floatValue > 0) {
            // The fraction is negative when dragging toward the previous page: page 2, fraction
            // -0.25, width 200px gives 350px.
            val targetPosition = (currentPage + currentOffset) * tabWidthPx.floatValue
            // Snapping without animation keeps the bar exactly under the drag.
            indicatorOffset.snapTo(targetPosition)
        } else if (tabWidthPx.floatValue > 0) {
            indicatorOffset.animateTo(
                targetValue = currentPage * tabWidthPx.floatValue,
                animationSpec = spring(
                    dampingRatio = 0.5f,
                    stiffness = 1500f
                )
            )
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(tabHeight)
            .clip(RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp)) // 仅底部圆角
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = horizontalPadding),  // 左右边距
        contentAlignment = Alignment.TopStart
    ) {
        // Tab标签行
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(tabHeight),
            horizontalArrangement = Arrangement.Start,  // 左对齐
            verticalAlignment = Alignment.Top
        ) {
            // Example: page 1 with fraction 0.3 gives tab 1 activation 0.7, tab 2 0.3 and others
            // 0; fraction -0.4 gives tab 1 0.6 and tab 0 0.4.
            tabs.forEachIndexed { index, tab ->
                // 计算当前Tab的激活度（0表示完全不选中，1表示完全选中）
                val targetActivation = when {
                    currentPage == index && currentOffset == 0f -> 1f
                    currentPage == index -> 1f - abs(currentOffset).coerceIn(0f, 1f)
                    currentPage + 1 == index && currentOffset > 0f -> currentOffset.coerceIn(0f, 1f)
                    currentPage - 1 == index && currentOffset < 0f -> abs(currentOffset).coerceIn(0f, 1f)
                    else -> 0f
                }

                // Activation 0.7 gives a colour 70% of the way to selectedColor and a scale of
                // 1.035.
                TabItem(
                    text = tab.toString(),
                    color = lerp(unselectedColor, selectedColor, targetActivation.coerceIn(0f, 1f)),
                    scale = 1f + (targetActivation * 0.05f),  // 选中时放大5%
                    tabWidthPx = tabWidthPx.floatValue,
                    tabWidthDp = tabWidthDp.floatValue,
                    tabHeight = tabHeight,
                    indicatorHeight = indicatorHeight,
                    onClick = { onTabSelected(index) },
                    onWidthChange = { width ->
                        if (tabWidthPx.floatValue == 0f) {
                            // Only the first reported width is kept; once it is non-zero, TabItem
                            // stops attaching its positioning callback.
                            tabWidthPx.floatValue = width
                            tabWidthDp.floatValue = with(density) { width.toDp().value }
                        }
                    }
                )
            }
        }

        // 底部指示器（无渐变，纯色 + 动画平移）
        val paddingPx = with(density) { horizontalPadding.toPx() }
        // Example: 80dp tab with 12dp padding gives 56dp; if padding eats the tab, the width is
        // raised to 24dp.
        val indicatorWidthDp = (tabWidthDp.floatValue - horizontalPadding.value * 2)
            .coerceAtLeast(24f)

        // The offset lambda reads the animated value at placement, so frames re-place the bar
        // without recomposing. Adding paddingPx to a width of tab minus twice the padding centres
        // the bar under its tab.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .offset { IntOffset((indicatorOffset.value + paddingPx).roundToInt(), 0) }
                .width(indicatorWidthDp.dp)
                .height(indicatorHeight)
                .clip(RoundedCornerShape(cornerRadius))
                .background(indicatorColor)
        )
    }
}

/**
 * Draws one label in a fixed-width box whose height leaves room for the indicator strip.
 */
@Composable
private fun TabItem(
    text: String,
    color: Color,
    scale: Float,
    tabWidthPx: Float,
    tabWidthDp: Float,
    tabHeight: Dp,
    indicatorHeight: Dp,
    onClick: () -> Unit,
    onWidthChange: (Float) -> Unit
) {
    // Before any width is measured, every tab uses 80dp, which is the width the first measurement
    // then reports.
    val actualWidth = if (tabWidthDp > 0) tabWidthDp.dp else 80.dp

    Box(
        modifier = Modifier
            .width(actualWidth)
            .height(tabHeight - indicatorHeight)
            .then(
                if (tabWidthPx == 0f) {
                    // Reports the laid-out width in pixels.
                    Modifier.onGloballyPositioned { coords ->
                        onWidthChange(coords.size.width.toFloat())
                    }
                } else {
                    // Once a width is known, no callback is attached.
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The click target is the text plus its vertical padding, not the whole box; bold starts
        // at scale above 1.02, that is activation above 0.4.
        Text(
            text = text,
            modifier = Modifier
                .scale(scale)
                .clickable(onClick = onClick)
                .padding(vertical = 8.dp),
            color = color,
            fontSize = 15.sp,
            fontWeight = if (scale > 1.02f) FontWeight.Bold else FontWeight.Medium
        )
    }
}

/**
 * 颜色线性插值
 */
private fun lerp(start: Color, end: Color, fraction: Float): Color {
    // Each channel is mixed linearly: red 0.2 to 0.8 at fraction 0.25 gives 0.35. Fraction 0
    // returns start and 1 returns end, and the caller clamps it to that range.
    return Color(
        red = start.red + (end.red - start.red) * fraction,
        green = start.green + (end.green - start.green) * fraction,
        blue = start.blue + (end.blue - start.blue) * fraction,
        alpha = start.alpha + (end.alpha - start.alpha) * fraction
    )
}
