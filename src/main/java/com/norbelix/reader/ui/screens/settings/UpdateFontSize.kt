package com.norbelix.reader.ui.screens.settings

/**
 * 字体大小回调类
 */
class UpdateFontSize(
    private val viewModel: ReadingPreferencesViewModel
) : (Int) -> Unit {
    /**
     * Passes the size to the view model unchanged; no range check is done here.
     */
    override fun invoke(fontSize: Int) {
        viewModel.updateFontSize(fontSize)
    }
}
