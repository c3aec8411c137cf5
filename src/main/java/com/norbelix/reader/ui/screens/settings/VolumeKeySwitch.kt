package com.norbelix.reader.ui.screens.settings

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.norbelix.reader.ui.theme.AIPurple

/**
 * 音量键开关
 *
 * 位于 `AdvancedSettingsSection` 中，
 * 包含 [volumeKeyEnabled] 和 [onVolumeKeyChange] 闭包。
 */
class VolumeKeySwitch(
    private val volumeKeyEnabled: Boolean,
    private val onVolumeKeyChange: (Boolean) -> Unit
) {
    @Composable
    operator fun invoke() {
        // The switch is controlled: it always shows the value passed in, and a tap only calls
        // onVolumeKeyChange, so the caller must recreate this with the new value.
        Switch(
            checked = volumeKeyEnabled,
            onCheckedChange = onVolumeKeyChange,
            colors =
                SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = AIPurple
                )
        )
    }
}
