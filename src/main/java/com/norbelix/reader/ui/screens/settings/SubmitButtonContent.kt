package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// ========== HelpCenterScreen 内容 Lambda: Button (SubmitButton) ==========
internal class SubmitButtonContent(
    private val uiState: androidx.compose.runtime.State<FeedbackUiState>
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        if (changed and 0x11 == 16 && composer.skipping) {
          composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
              traceEventStart(
                562619656,
                changed,
                -1,
                "com.norbelix.reader.ui.screens.settings.HelpCenterScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HelpCenterScreen.kt:420)"
              )
            }

            // Each branch has its own replace-group key. When isSubmitting flips, the row contents
            // are replaced rather than reusing slots from the other branch.
            if (uiState.value.isSubmitting) {
                composer.startReplaceGroup(1728351549)
                // The spinner is 20.dp with an 8.dp spacer, like the icon branch, so only the
                // label text changes the layout.
                androidx.compose.material3.CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = androidx.compose.ui.graphics.Color.White,
                    strokeWidth = 2.dp)
                Spacer(modifier = Modifier.width(8.dp))
                androidx.compose.material3.Text(text = "提交中...", fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
                // Each branch must close the group it opened, or the composer's groups become
                // unbalanced.
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(1728744040)
                // No contentDescription is set, because the adjacent label gives the button its
                // text for accessibility.
                androidx.compose.material3.Icon(imageVector = Icons.Filled.CheckCircle, contentDescription = null, modifier = Modifier.size(20.dp))
                Spacer(modifier = Modifier.width(8.dp))
                androidx.compose.material3.Text(text = "提交反馈", fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
                composer.endReplaceGroup()
            }

            if (isTraceInProgress()) {
              traceEventEnd()
            }
        }
    }
}
