package com.norbelix.reader.ui.screens.reader

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

internal class CloudBookIdCollector(
    private val viewModel: ReaderViewModel,
    private val bookIdLong: Long,
) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        // Null and unchanged ids are ignored, so only a real change updates and logs.
        if (value != null && value != viewModel.currentCloudBookId) {
            viewModel.currentCloudBookId = value
            Log.d("ReaderViewModel", "loadBook: cloudBookId 响应式刷新为 $value (bookId=$bookIdLong)")
        }
    }
}
