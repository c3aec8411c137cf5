package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// 提交反馈按钮
internal class HelpCenterSubmitButton(
    private val viewModel: HelpCenterViewModel,
    private val uiStateDelegate: State<FeedbackUiState>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        // Keyed on viewModel, so recompositions reuse one click lambda and a new one is built only
        // when viewModel changes.
        val onClick: () -> Unit = remember(viewModel) { { viewModel.submitFeedback() } }
        // Reading isSubmitting here recomposes the button on every state change; it stays disabled
        // while a submission is in progress, blocking repeat taps.
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = !uiStateDelegate.value.isSubmitting,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary
            ),
            content = { SubmitButtonLabel(uiStateDelegate)(this) }
        )
    }
}
