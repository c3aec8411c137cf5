package com.norbelix.reader.ui.screens.library

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect re-collects upstream through a wrapper that drops zeros.
 */
private class NonZeroLexileFlow(private val upstream: Flow<Long>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(NonZeroLexileCollector(collector))
    }
}
