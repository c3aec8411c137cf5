package com.norbelix.reader.ui.screens.settings

/**
 * 行距回调类
 */
class UpdateLineHeight(
    private val viewModel: ReadingPreferencesViewModel
) : (String) -> Unit {
    /**
     * Passes the line height key, such as "relaxed", to the view model unchanged.
     */
    override fun invoke(lineHeight: String) {
        viewModel.updateLineHeight(lineHeight)
    }
}
