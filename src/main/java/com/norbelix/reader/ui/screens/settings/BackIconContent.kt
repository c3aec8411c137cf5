package com.norbelix.reader.ui.screens.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// ========== HelpCenterScreen 内容 Lambda: IconButton ==========
internal class BackIconContent(
    private val onBack: () -> Unit
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // A value of 2 under mask 3, while the composer is skipping, lets the previous IconButton
        // stay in place without building it again.
        if (changed and 3 == 2 && composer.skipping) {
          composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
              traceEventStart(
                1562997562,
                changed,
                -1,
                "com.norbelix.reader.ui.screens.settings.HelpCenterScreen.<anonymous>.<anonymous> (HelpCenterScreen.kt:198)"
              )
            }

            // The icon comes from a shared singleton lambda, so only onClick differs between
            // instances.
            androidx.compose.material3.IconButton(
                onClick = onBack,
                content = `ComposableSingletons$HelpCenterScreenKt_lambda_2`
            )

            if (isTraceInProgress()) {
              traceEventEnd()
            }
        }
    }
}
