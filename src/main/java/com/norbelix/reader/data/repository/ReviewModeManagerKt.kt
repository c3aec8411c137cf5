package com.norbelix.reader.data.repository

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import dagger.hilt.android.EntryPointAccessors

@Composable
fun localReviewModeManager(): ReviewModeManager {
    val context = LocalContext.current
    // Remembered so the entry-point lookup runs once per composition instead of on every
    // recomposition.
    return remember {
        EntryPointAccessors.fromApplication(
            context.applicationContext as Application,
            ReviewModeManager.ReviewModeManagerEntryPoint::class.java
        ).reviewModeManager()
    }
}
