package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * The name states milliseconds; the value is stored unchanged, unvalidated.
 */
internal fun setAgreementAcceptedAtEdit(timestampMillis: Long): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[PreferencesDataStore.AGREEMENT_ACCEPTED_AT] = timestampMillis
}
