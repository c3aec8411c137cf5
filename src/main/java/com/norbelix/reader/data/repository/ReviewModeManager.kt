/*
 * Keeps one app-wide review-mode flag as a read-only StateFlow. initialize() sets the flag to
 * false both in memory and in the preferences store. Composables cannot take constructor
 * injection, so they reach the same singleton through a Hilt entry point, and the lookup is
 * remembered across recompositions.
 */
package com.norbelix.reader.data.repository

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.norbelix.reader.data.api.ConfigApi
import com.norbelix.reader.data.local.PreferencesDataStore
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class ReviewModeManager @Inject constructor(
    private val configApi: ConfigApi,
    private val preferencesDataStore: PreferencesDataStore
) {
    /**
     * This mutable backing flow starts false. Only this class writes to it, and callers observe it
     * through isInReview.
     */
    private val _isInReview = MutableStateFlow(false)
    val isInReview: StateFlow<Boolean> = _isInReview.asStateFlow()

    suspend fun initialize() {
        // The in-memory value is set before the suspending store write, so collectors already see
        // false even if that write is slow or throws.
        _isInReview.value = false
        preferencesDataStore.setInReview(false)
    }

    /**
     * This lets code that is not injected fetch the singleton from the application-level Hilt
     * component.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ReviewModeManagerEntryPoint {
        fun reviewModeManager(): ReviewModeManager
    }
}

@Composable
fun localReviewModeManager(): ReviewModeManager {
    val context = LocalContext.current
    // remember does the entry-point lookup only on first composition. The cast assumes
    // applicationContext is an Application.
    return remember {
        EntryPointAccessors.fromApplication(
            context.applicationContext as Application,
            ReviewModeManager.ReviewModeManagerEntryPoint::class.java
        ).reviewModeManager()
    }
}
