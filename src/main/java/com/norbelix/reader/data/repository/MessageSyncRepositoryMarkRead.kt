package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.model.MessageReadRequest

internal suspend fun MessageSyncRepository.uploadMarkRead(
    userId: Long,
    scope: MessageSyncRepository.SyncScope,
    readSeqId: Long
) {
    // Upload failures are only logged, never rethrown, so callers continue and this failed read
    // mark is not retried.
    try {
        messageSyncApi.read(
            userId,
            MessageReadRequest(
                conversation_scope = scope.value,
                read_seq_id = readSeqId
            )
        )
    } catch (e: Exception) {
        Log.w("MessageSyncRepo", "markRead upload failed scope=${scope.value}", e)
    }
}
