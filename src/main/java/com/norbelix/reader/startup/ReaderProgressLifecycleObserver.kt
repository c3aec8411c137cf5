/*
 * On lifecycle stop, flushes progress for whichever reader view model was last bound, skipping
 * when none is bound or it is not foreground-active; a failed flush is logged, not thrown from the
 * callback.
 */
package com.norbelix.reader.startup

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.norbelix.reader.ui.screens.reader.FlushSource
import com.norbelix.reader.ui.screens.reader.ReaderViewModel

class ReaderProgressLifecycleObserver : DefaultLifecycleObserver {

    /**
     * Volatile so that a value bound on any thread is seen by onStop.
     */
    @Volatile
    private var activeReaderViewModel: ReaderViewModel? = null

    fun bind(viewModel: ReaderViewModel?) {
        activeReaderViewModel = viewModel
    }

    override fun onStop(owner: LifecycleOwner) {
        val readerViewModel = activeReaderViewModel ?: return
        if (!readerViewModel.isForegroundActive()) {
            return
        }
        runCatching { readerViewModel.flushProgress(FlushSource.ON_STOP) }
            .onFailure { throwable ->
                Log.e(TAG, "ON_STOP flush 失败", throwable)
            }
    }

    companion object {
        private const val TAG = "ReaderProgressLifecycle"
    }
}
