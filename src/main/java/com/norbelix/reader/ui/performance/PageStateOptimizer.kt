package com.norbelix.reader.ui.performance

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * 页面状态优化工具
 */
object PageStateOptimizer {
    
    /**
     * 创建优化的状态流
     */
    fun <T : Any> createOptimizedState(
        scope: CoroutineScope,
        initialValue: T,
        onUpdate: (T) -> T
    ): MutableStateFlow<T> {
        // Collection runs in the caller's scope, which ends it, on the main dispatcher; it starts
        // at once when the caller is already on the main thread.
        val flow = MutableStateFlow(initialValue)
        
        scope.launch(Dispatchers.Main.immediate) {
            flow.collect { value ->
                val newValue = onUpdate(value)
                // Each write is collected again, so onUpdate is reapplied until it returns an
                // equal value; that fixed point ends the loop.
                if (newValue != value) {
                    flow.value = newValue
                }
            }
        }
        
        return flow
    }
}
