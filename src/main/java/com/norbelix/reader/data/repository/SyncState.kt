package com.norbelix.reader.data.repository

/**
 * These are sync outcomes, and Empty is kept separate from both Success and Error.
 */
enum class SyncState {
    Idle,
    Syncing,
    Success,
    Empty,
    Error
}
