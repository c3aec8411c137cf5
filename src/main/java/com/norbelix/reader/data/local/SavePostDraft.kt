package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.savePostDraft(content: String, bookId: Long?) {
    this[PreferencesDataStore.POST_DRAFT_CONTENT] = content
    if (bookId != null) {
        this[PreferencesDataStore.POST_DRAFT_BOOK_ID] = bookId
    } else {
        // Clearing stops a null bookId from keeping the previous draft's book.
        this.remove(PreferencesDataStore.POST_DRAFT_BOOK_ID)
    }
    // Save time in epoch milliseconds.
    this[PreferencesDataStore.POST_DRAFT_TIMESTAMP] = System.currentTimeMillis()
}
