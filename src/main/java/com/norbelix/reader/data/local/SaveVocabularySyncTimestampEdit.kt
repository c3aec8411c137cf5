package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * The Long is stored unchanged, with no check on unit or range.
 */
internal fun saveVocabularySyncTimestampEdit(timestamp: Long): suspend (MutablePreferences) -> Unit = {
    it[PreferencesDataStore.VOCABULARY_SYNC_TIMESTAMP] = timestamp
}
