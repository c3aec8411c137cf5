package com.norbelix.reader.data.repository

import com.norbelix.reader.network.WebSocketClient
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MessageSyncRepository.collectFrames(client: WebSocketClient) {
    // collectLatest cancels an unfinished handleFrame when a newer frame arrives.
    client.frames.collectLatest { frame ->
        handleFrame(frame)
    }
}
