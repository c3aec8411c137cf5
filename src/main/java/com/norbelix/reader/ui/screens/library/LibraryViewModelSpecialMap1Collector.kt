package com.norbelix.reader.ui.screens.library

import kotlinx.coroutines.flow.FlowCollector

class LibraryViewModelSpecialMap1Collector<T>(private val downstream: FlowCollector<Long>) : FlowCollector<String?> {

    override suspend fun emit(value: String?) {
        // Null or non-numeric strings become 0, e.g. "42" gives 42 and "abc" gives 0.
        downstream.emit(value?.toLongOrNull() ?: 0L)
    }
}
