package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveCommentDraftEdit(private val postId: Long, private val text: String) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        // Both keys are written in one block, so the post ID and draft text are saved as a pair.
        preferences[PreferencesDataStore.COMMENT_DRAFT_POST_ID] = this.postId
        preferences[PreferencesDataStore.COMMENT_DRAFT_TEXT] = this.text
    }
}
