package com.norbelix.reader.ui.screens.settings

/**
 * 自动亮度回调类
 */
class UpdateAutoBrightness(
    private val viewModel: ReadingPreferencesViewModel
) : (Boolean) -> Unit {
    /**
     * Passes the switch's new state straight to the view model on every change.
     */
    override fun invoke(autoBrightness: Boolean) {
        viewModel.updateAutoBrightness(autoBrightness)
    }
}
