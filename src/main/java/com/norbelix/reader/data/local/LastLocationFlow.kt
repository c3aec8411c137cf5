package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastLocationFlow(
    private val source: Flow<Preferences>,
    private val bookId: String,
) : Flow<String?> {
    /**
     * bookId is fixed at construction, so each book needs its own flow instance.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(LastLocationCollector(collector, bookId))
    }
}
