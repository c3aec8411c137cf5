package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveBookTitleDisplayEdit(private val pref: String) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        // Stores the string as given, without checking it against any allowed set.
        preferences[PreferencesDataStore.BOOK_TITLE_DISPLAY] = this.pref
    }
}
