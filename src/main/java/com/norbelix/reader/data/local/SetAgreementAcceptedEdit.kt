package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores false explicitly instead of removing the key when not accepted.
 */
internal fun setAgreementAcceptedEdit(accepted: Boolean): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[PreferencesDataStore.AGREEMENT_ACCEPTED] = accepted
}
