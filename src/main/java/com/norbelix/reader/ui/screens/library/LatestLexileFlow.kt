package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.data.local.PreferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 取 cache 中的最新级别；cache == null 时返回 null。
 */
internal class LatestLexileFlow(
    private val upstream: Flow<PreferencesDataStore.LexileCache?>,
) : Flow<Int?> by upstream.map({ it?.latestLexile })
