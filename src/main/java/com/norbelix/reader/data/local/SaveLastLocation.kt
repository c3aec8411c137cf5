package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.saveLastLocation(bookId: String, cfi: String) {
    // Each book gets its own key, e.g. bookId "42" becomes "reader_progress_42".
    this[androidx.datastore.preferences.core.stringPreferencesKey("reader_progress_$bookId")] = cfi
}
