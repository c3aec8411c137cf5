package com.norbelix.reader.ui.screens.settings

/**
 * 主题回调类
 */
class UpdateThemeId(
    private val viewModel: ReadingPreferencesViewModel
) : (String) -> Unit {
    /**
     * Passes the theme key, such as "beige", to the view model unchanged.
     */
    override fun invoke(themeId: String) {
        viewModel.updateThemeId(themeId)
    }
}
