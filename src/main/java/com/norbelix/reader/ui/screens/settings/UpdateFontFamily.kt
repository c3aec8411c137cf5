package com.norbelix.reader.ui.screens.settings

/**
 * 字体回调类
 */
class UpdateFontFamily(
    private val viewModel: ReadingPreferencesViewModel
) : (String) -> Unit {
    /**
     * Passes the font family name to the view model unchanged, without checking it.
     */
    override fun invoke(fontFamily: String) {
        viewModel.updateFontFamily(fontFamily)
    }
}
