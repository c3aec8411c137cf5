package com.norbelix.reader.ui.screens.bookdetail

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 销毁时移除生命周期观察者
 */
class OnDisposeEffect(
    internal val lifecycleOwner: LifecycleOwner,
    internal val observer: LifecycleEventObserver
) : DisposableEffectResult {

    /**
     * Removing the observer when the effect leaves composition stops the lifecycle from keeping it
     * after the screen is gone.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
