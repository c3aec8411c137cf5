package com.norbelix.reader.ui.screens.settings

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ========== FaqItemCard 内容 Lambda: Box ==========
internal class FaqAnswerContent(
    private val faq: FaqItem
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    /**
     * This class never checks changed or composer.skipping, so the answer box is emitted again
     * every time it is invoked.
     */
    override fun invoke(scope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
          traceEventStart(
            -217444802,
            changed,
            -1,
            "com.norbelix.reader.ui.screens.settings.FaqItemCard.<anonymous>.<anonymous>.<anonymous> (HelpCenterScreen.kt:571)"
          )
        }

        // The answer text uses onSurface at half alpha over a 0.3-alpha surfaceVariant fill, so it
        // reads as secondary to the question above it.
        Box(modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f))
            .padding(horizontal = 20.dp, vertical = 16.dp), content = { androidx.compose.material3.Text(
            text = faq.answer,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            fontFamily = FontFamily.Serif,
            lineHeight = 22.sp) })

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
