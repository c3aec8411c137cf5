package com.norbelix.reader.ui.screens.settings

/**
 * 阅读偏好UI状态
 *
 * 所有字段均有默认值。
 */
data class ReadingPreferencesState(
    val fontSize: Int = 22,
    val fontFamily: String = "serif",
    val lineHeight: String = "relaxed",
    val themeId: String = "white",
    val autoBrightness: Boolean = true,
    val volumeKeyEnabled: Boolean = true
)
