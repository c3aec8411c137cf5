package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Removes the post id and text together, so neither draft key outlives the other.
 */
internal fun clearCommentDraft(preferences: MutablePreferences) {
    preferences.remove(PreferencesDataStore.COMMENT_DRAFT_POST_ID)
    preferences.remove(PreferencesDataStore.COMMENT_DRAFT_TEXT)
}
