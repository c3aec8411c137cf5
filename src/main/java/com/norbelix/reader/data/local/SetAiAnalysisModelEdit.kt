package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Replaces the selected model name; the string is stored without validation.
 */
internal fun setAiAnalysisModelEdit(model: String): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[PreferencesDataStore.AI_ANALYSIS_MODEL] = model
}
