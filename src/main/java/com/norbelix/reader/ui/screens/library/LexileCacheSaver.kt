package com.norbelix.reader.ui.screens.library

/**
 * Fetches fresh Lexile stats and writes the results to the DataStore cache.
 * Best-effort: a failed fetch leaves the existing cache untouched.
 */
private class LexileCacheSaver(private val model: LibraryViewModel) {
    suspend operator fun invoke(value: Long) {
        // getOrNull turns a failed fetch into null, so nothing is saved and the timestamp is not
        // updated.
        model.lexileRepository.fetchStat().getOrNull()?.let { stat ->
            model.preferencesDataStore.saveLexileCache(
                stat.latestLexile,
                stat.highestLexile,
                System.currentTimeMillis(),
            )
        }
    }
}
