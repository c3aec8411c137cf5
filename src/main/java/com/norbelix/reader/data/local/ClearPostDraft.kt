package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Content, book id and timestamp are removed together, so no timestamp survives its content.
 */
internal fun clearPostDraft(preferences: MutablePreferences) {
    preferences.remove(PreferencesDataStore.POST_DRAFT_CONTENT)
    preferences.remove(PreferencesDataStore.POST_DRAFT_BOOK_ID)
    preferences.remove(PreferencesDataStore.POST_DRAFT_TIMESTAMP)
}
