package com.norbelix.reader.ui.screens.login

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class RegisterSendCodeButton(
    private val uiState: LoginUiState,
    private val onSendVerificationCode: (phone: String) -> Unit,
    private val countdown: MutableIntState,
    private val phone: MutableState<String>,
) : Function2<Composer?, Int, Unit> {
    @Suppress("NAME_SHADOWING", "UnnecessaryVal")
    @Composable
    override fun invoke(
        `$composer`: Composer?,
        `$changed`: Int,
    ) {
        @Suppress("NAME_SHADOWING")
        val `$composer` = `$composer` as Composer
        // Skips the whole body only when the low two bits of $changed equal 2, meaning no input
        // changed, and the composer allows skipping.
        if ((`$changed` and 3) == 2 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    634970608,
                    `$changed`,
                    -1,
                    "com.norbelix.reader.ui.screens.login.RegisterContent.<anonymous>.<anonymous> (LoginScreen.kt:496)",
                )
            }
            // While a code is being sent, the spinner replaces the button, so no second request
            // can be clicked.
            if (uiState.isSendingCode) {
                // Each branch gets its own group key, so switching between spinner and button
                // replaces the slots instead of reusing them.
                `$composer`.startReplaceGroup(1217794996)
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = LinkPurple,
                    strokeWidth = 2.dp,
                )
                `$composer`.endReplaceGroup()
            } else {
                `$composer`.startReplaceGroup(1218051552)
                // Enabled only after the countdown reaches zero and with a non-blank phone.
                val enabled: Boolean = (`RegisterContent$lambda$61`(countdown) == 0)
                            && `RegisterContent$lambda$37`(phone).isNotBlank()
                            && !uiState.isSendingCode
                TextButton(
                    onClick = {
                        // Re-check at click time: countdown or phone may have changed since composition
                        if (`RegisterContent$lambda$61`(countdown) == 0) {
                            // Reads the phone once so the value checked for blankness is the same
                            // one sent.
                            val p = `RegisterContent$lambda$37`(phone)
                            if (p.isNotBlank()) onSendVerificationCode(p)
                        }
                    },
                    modifier = Modifier.padding(end = 4.dp),
                    enabled = enabled,
                    contentPadding = PaddingValues(horizontal = 12.dp),
                    content = rememberComposableLambda(
                        -272399377,
                        true,
                        SendCodeLabel(countdown),
                    ),
                )
                `$composer`.endReplaceGroup()
            }
            // Closes the trace event opened above, under the same check, so start and end stay
            // paired.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
