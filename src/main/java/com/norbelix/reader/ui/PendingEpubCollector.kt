/*
 * Collects EPUB URIs from a flow, keeps the latest one as pending in Compose state and brings the
 * bookshelf tab forward.
 */
package com.norbelix.reader.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.norbelix.reader.ui.navigation.Screen
import kotlinx.coroutines.flow.FlowCollector

class PendingEpubCollector(
    private val pendingEpubUri: MutableState<Uri?>,
    private val currentTab: MutableState<Screen>,
) : FlowCollector<Uri> {
    override suspend fun emit(value: Uri) {
        pendingEpubUri.value = value
        // The tab is written only when it is not already the bookshelf.
        if (currentTab.value != Screen.Bookshelf) {
            currentTab.value = Screen.Bookshelf
        }
    }
}
