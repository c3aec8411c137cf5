/*
 * Marks review results as synced, or as pending with the reviews still to send.
 */
package com.norbelix.reader.ui.screens.vocabulary

import com.norbelix.reader.data.model.ReviewItem

sealed class SyncState {
    object Synced : SyncState()

    data class PendingSync(
        val reviews: List<ReviewItem>,
    ) : SyncState()
}
