package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.saveLexilePendingSubmit(json: String) {
    // Stores the JSON text as-is; nothing here parses or validates it.
    this[PreferencesDataStore.LEXILE_PENDING_SUBMIT] = json
}
