package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setInReview(inReview: Boolean) {
    this[PreferencesDataStore.IS_IN_REVIEW] = inReview
}
