package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.data.local.entity.HighlightEntity
import kotlinx.coroutines.flow.FlowCollector

internal class HighlightsCollector(
    private val viewModel: ReaderViewModel,
) : FlowCollector<List<HighlightEntity>> {
    override suspend fun emit(value: List<HighlightEntity>) {
        // Each emission replaces the whole highlight list rather than merging.
        viewModel._highlights.value = value
    }
}
