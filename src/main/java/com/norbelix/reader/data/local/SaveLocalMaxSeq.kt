package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

fun MutablePreferences.saveLocalMaxSeq(key: Preferences.Key<Long>, value: Long) {
    // Overwrites unconditionally; nothing here compares against the currently stored value.
    this[key] = value
}
