package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPhoneCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val it = value
        // Emits null while USER_PHONE is unset; no default is substituted here.
        downstream.emit(it.get(PreferencesDataStore.USER_PHONE))
    }
}
