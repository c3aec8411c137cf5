/*
 * Collects PDF URIs from a flow, records the newest as pending in Compose state and switches to
 * the bookshelf tab.
 */
package com.norbelix.reader.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.norbelix.reader.ui.navigation.Screen
import kotlinx.coroutines.flow.FlowCollector

class PendingPdfCollector(
    private val pendingPdfUri: MutableState<Uri?>,
    private val currentTab: MutableState<Screen>,
) : FlowCollector<Uri> {
    override suspend fun emit(value: Uri) {
        pendingPdfUri.value = value
        // No tab write happens if Bookshelf is already current.
        if (currentTab.value != Screen.Bookshelf) {
            currentTab.value = Screen.Bookshelf
        }
    }
}
