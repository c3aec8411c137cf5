package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AiAnalysisModelCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Without a stored model, the fixed default name is emitted, never null.
        downstream.emit(value[PreferencesDataStore.AI_ANALYSIS_MODEL] ?: "qwen2.5")
    }
}
