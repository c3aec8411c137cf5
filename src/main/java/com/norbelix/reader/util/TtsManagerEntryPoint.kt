package com.norbelix.reader.util

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Hilt EntryPoint for accessing the singleton TtsManager.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface TtsManagerEntryPoint {
    /**
     * Gives code outside Hilt injection the same singleton instance.
     */
    fun ttsManager(): TtsManager
}
