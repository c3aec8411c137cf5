package com.norbelix.reader.ui.screens.library

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only non-zero values.
 */
private class NonZeroLexileCollector(
    private val downstream: FlowCollector<Long>,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // Only zero is dropped; negative values still reach downstream.
        if (value != 0L) downstream.emit(value)
    }
}
