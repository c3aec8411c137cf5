package com.norbelix.reader.ui.screens.library

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes each value on unchanged as a Long.
 */
private class LongValueCollector(
    private val downstream: FlowCollector<Long>,
) : FlowCollector<Long> {
    /**
     * Forwards every value, zero included, in upstream order.
     */
    override suspend fun emit(value: Long) {
        downstream.emit(value)
    }
}
