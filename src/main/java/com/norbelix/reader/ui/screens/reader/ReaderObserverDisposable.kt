/*
 * Removes a lifecycle observer from its owner when the DisposableEffect is disposed, so it stops
 * receiving lifecycle events afterwards.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class ReaderObserverDisposable(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
