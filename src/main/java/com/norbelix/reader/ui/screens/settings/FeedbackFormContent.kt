package com.norbelix.reader.ui.screens.settings

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// ========== HelpCenterScreen 内容 Lambda: Card (FeedbackFormCard) ==========
internal class FeedbackFormContent(
    private val viewModel: HelpCenterViewModel,
    private val uiState: androidx.compose.runtime.State<FeedbackUiState>,
    private val imagePickerLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // 0x11 is 17, so this is the same skip rule as the search field.
        if (changed and 0x11 == 16 && composer.skipping) {
          composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
              traceEventStart(
                1250311127,
                changed,
                -1,
                "com.norbelix.reader.ui.screens.settings.HelpCenterScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HelpCenterScreen.kt:297)"
              )
            }

            // rememberComposableLambda keeps one lambda instance under this key across
            // recompositions, so Card receives a stable content parameter. FeedbackFormBody gets
            // the view model, the state and the image picker launcher.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                content = rememberComposableLambda(-149313847, true, FeedbackFormBody(viewModel, uiState, imagePickerLauncher))
            )

            // The end call is guarded the same way as the start call, so trace events stay paired
            // while a trace is recording.
            if (isTraceInProgress()) {
              traceEventEnd()
            }
        }
    }
}
