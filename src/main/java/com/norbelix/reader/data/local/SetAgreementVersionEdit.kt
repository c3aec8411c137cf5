package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores the accepted version as an Int, overwriting any earlier version.
 */
internal fun setAgreementVersionEdit(version: Int): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[PreferencesDataStore.AGREEMENT_VERSION_ACCEPTED] = version
}
