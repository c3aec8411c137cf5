package com.norbelix.reader.ui.screens.reader

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class VolumeKeySwitch(
    private val volumeKeyEnabled: Boolean,
    private val onVolumeKeyChange: (Boolean) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Stateless: the switch shows volumeKeyEnabled as passed and moves only after the caller
        // supplies a new value.
        androidx.compose.material3.Switch(checked = volumeKeyEnabled, onCheckedChange = onVolumeKeyChange, colors = androidx.compose.material3.SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = com.norbelix.reader.ui.theme.AIPurple))
    }
}
