package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.data.model.WordDetail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.lookupWord(
    viewModel: ReaderViewModel,
    trimmed: String,
): Pair<WordDetail?, WordDetail?> {
    // Both lookups start before either is awaited, so they run concurrently; result pair is
    // (local, remote).
    val localDeferred = async { lookupLocalWord(viewModel, trimmed) }
    val remoteDeferred = async { lookupRemoteWord(viewModel, trimmed) }
    return localDeferred.await() to remoteDeferred.await()
}
