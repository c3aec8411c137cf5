package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FontSizeCollector(private val downstream: FlowCollector<Int>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset size defaults to 22; a stored value is emitted as is.
        downstream.emit(value[PreferencesDataStore.FONT_SIZE] ?: 22)
    }
}
