package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class LastLocationCollector(
    private val downstream: FlowCollector<String?>,
    private val bookId: String,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The key is rebuilt on every emission; bookId "42" reads "reader_progress_42", and an
        // absent entry emits null.
        downstream.emit(value[stringPreferencesKey("reader_progress_$bookId")])
    }
}
