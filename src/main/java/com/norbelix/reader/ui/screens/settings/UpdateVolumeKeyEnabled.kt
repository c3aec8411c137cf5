package com.norbelix.reader.ui.screens.settings

/**
 * 音量键开关回调类
 */
class UpdateVolumeKeyEnabled(
    private val viewModel: ReadingPreferencesViewModel
) : (Boolean) -> Unit {
    /**
     * Passes the switch's new state straight to the view model on every change.
     */
    override fun invoke(volumeKeyEnabled: Boolean) {
        viewModel.updateVolumeKeyEnabled(volumeKeyEnabled)
    }
}
