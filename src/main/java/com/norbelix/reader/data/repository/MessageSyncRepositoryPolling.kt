package com.norbelix.reader.data.repository

import kotlinx.coroutines.delay

internal suspend fun MessageSyncRepository.pollSync(scope: MessageSyncRepository.SyncScope) {
    // Syncs at once, then 30 seconds after each sync; stops only when cancelled.
    while (true) {
        triggerSync(scope)
        delay(30_000L)
    }
}
