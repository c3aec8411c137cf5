package com.norbelix.reader.ui.screens.reader

import kotlinx.coroutines.flow.FlowCollector

internal class VerticalWindowCollector(
    private val viewModel: ReaderViewModel,
) : FlowCollector<Unit> {
    /**
     * Each Unit emission is only a signal to schedule vertical work.
     */
    override suspend fun emit(value: Unit) {
        viewModel.scheduleVerticalWork()
    }
}
