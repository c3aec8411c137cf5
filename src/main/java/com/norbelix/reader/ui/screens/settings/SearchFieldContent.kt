package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norbelix.reader.ui.theme.AIPurple

// ========== HelpCenterScreen 内容 Lambda: OutlinedTextField ==========
internal class SearchFieldContent(
    private val searchQuery: MutableState<String>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // A value of 16 under mask 17, while the composer is skipping, leaves the field as it was
        // last composed. A change to searchQuery still recomposes this scope, because its value is
        // read below.
        if (changed and 17 == 16 && composer.skipping) {
          composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
              traceEventStart(
                1381088606,
                changed,
                -1,
                "com.norbelix.reader.ui.screens.settings.HelpCenterScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HelpCenterScreen.kt:217)"
              )
            }

            // The remembered onValueChange keeps one callback instance across recompositions. It
            // writes straight into searchQuery, the same state that supplies value, so typing
            // round-trips through that state. singleLine keeps the query to one line.
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = remember { { query: String -> searchQuery.value = query } },
                modifier = Modifier.fillMaxWidth(),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(16.dp),
                colors = androidx.compose.material3.OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = MaterialTheme.colorScheme.surface,
                    unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                    focusedBorderColor = AIPurple,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.1f)
                ),
                placeholder = `ComposableSingletons$HelpCenterScreenKt_lambda_3`,
                leadingIcon = `ComposableSingletons$HelpCenterScreenKt_lambda_4`,
                singleLine = true
            )

            if (isTraceInProgress()) {
              traceEventEnd()
            }
        }
    }
}
