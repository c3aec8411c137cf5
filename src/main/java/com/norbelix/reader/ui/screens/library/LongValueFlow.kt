package com.norbelix.reader.ui.screens.library

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that maps each upstream emission to its Long value.
 */
private class LongValueFlow(private val upstream: Flow<Long>) : Flow<Long> {
    /**
     * Each collect starts a fresh upstream collection, so emissions match upstream exactly.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(LongValueCollector(collector))
    }
}
