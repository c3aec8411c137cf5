/*
 * Supplies composable helpers: a keyed remember, a state rewritten through a caller's function on
 * each ON_RESUME, and a wrapper that counts compositions and warns before running its content.
 * Each keeps its data in remember, so the data lives as long as the call site stays in the
 * composition.
 */
package com.norbelix.reader.ui.performance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 稳定的依赖 remember 包装器
 * 避免每次重组都重新计算稳定依赖的值
 *
 * @param T 计算结果的类型
 * @param key 依赖的 key，当 key 变化时重新计算
 * @param calculation 计算逻辑
 * @return 计算的结果
 */
@Composable
fun <T> rememberOptimized(key: Any?, calculation: () -> T): T {
    // The block runs again only when key differs from its value in the previous composition.
    return remember(key) {
        calculation()
    }
}

/**
 * 在 onResume 时更新状态
 * 确保页面恢复时数据是新的
 */
@Composable
fun <T> rememberLifecycleAwareState(
    initial: T,
    owner: LifecycleOwner = LocalLifecycleOwner.current,
    onResume: (T) -> T = { it }
): MutableState<T> {
    // The state has no key, so a later change to initial is ignored once the state exists.
    val state = remember { mutableStateOf(initial) }
    val lifecycle = owner.lifecycle

    // Keyed on the lifecycle object, so a new owner removes the old observer and adds a fresh one
    // that also captures the current onResume.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    state.value = onResume(state.value)
                }
                else -> {}
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    return state
}

/**
 * 性能追踪包装器
 */
@Composable
fun TrackedComposable(name: String, content: @Composable () -> Unit) {
    val startTime = remember { System.currentTimeMillis() }
    // A plain holder, not snapshot state: counting must not invalidate the composition it counts.
    val recomposeCount = remember { object { var value = 0 } }

    recomposeCount.value++

    if (recomposeCount.value > 1) {
        // Time is measured from the first composition, not the current pass: a recomposition 20 ms
        // after it gives 20 > 16 and prints.
        val duration = System.currentTimeMillis() - startTime
        if (duration > 16) {
            println("⚠️ 慢重组: $name 耗时 ${duration}ms (重组次数: ${recomposeCount.value})")
        }
    }

    content()
}
