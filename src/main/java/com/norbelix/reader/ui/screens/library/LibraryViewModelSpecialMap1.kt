package com.norbelix.reader.ui.screens.library

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Converts a string flow to a Long flow, using 0 where a value is not a number.
 */
class LibraryViewModelSpecialMap1(private val source: Flow<String>) : Flow<Long> {

    /**
     * Every source value yields exactly one Long, in the same order.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(LibraryViewModelSpecialMap1Collector<Any?>(collector))
    }
}
