package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores the phone string exactly as given and replaces any earlier value.
 */
internal fun saveUserPhoneEdit(phone: String): suspend (MutablePreferences) -> Unit = {
    it[PreferencesDataStore.USER_PHONE] = phone
}
