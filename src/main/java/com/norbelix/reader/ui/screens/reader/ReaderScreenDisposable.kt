package com.norbelix.reader.ui.screens.reader

import androidx.compose.runtime.DisposableEffectResult
import com.norbelix.reader.ui.MainActivity
import com.norbelix.reader.ui.navigation.GlobalNavCache

private class ReaderScreenDisposable(
    private val viewModel: ReaderViewModel,
    private val activity: MainActivity?,
    private val bookId: String
) : DisposableEffectResult {
    /**
     * Progress is flushed after the timer stops and before the activity drops its readerViewModel
     * reference.
     */
    override fun dispose() {
        viewModel.setForegroundActive(false)
        viewModel.stopReadingTimer()
        viewModel.flushProgress(FlushSource.ON_DISPOSE)
        activity?.volumeKeyPagingEnabled?.set(false)
        activity?.readerViewModel = null
        activity?.readerProgressLifecycleObserver?.bind(null)
        // Both detail cache keys for this book are evicted.
        GlobalNavCache.evict("library-detail-$bookId")
        GlobalNavCache.evict("bookshelf-detail-$bookId")
    }
}
