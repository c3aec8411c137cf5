package com.norbelix.reader.ui.screens.settings

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.norbelix.reader.ui.theme.AIPurple

/**
 * 自动亮度开关
 *
 * 位于 `AdvancedSettingsSection` 中，
 * 包含 [autoBrightness] 和 [onAutoBrightnessChange] 闭包。
 */
class AutoBrightnessSwitch(
    private val autoBrightness: Boolean,
    private val onAutoBrightnessChange: (Boolean) -> Unit
) {
    @Composable
    operator fun invoke() {
        // The switch is controlled: it always shows the value passed in, and a tap only calls
        // onAutoBrightnessChange, so the caller must recreate this with the new value.
        Switch(
            checked = autoBrightness,
            onCheckedChange = onAutoBrightnessChange,
            colors =
                SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = AIPurple
                )
        )
    }
}
