package com.norbelix.reader.ui.screens.settings

/** Settings-phone screen state */
data class SettingsPhoneState(
    val oldPhone: String = "",
    val oldCode: String = "",
    val newPhone: String = "",
    val newCode: String = "",
    val maskedPhone: String = "",
    val sendingOldCode: Boolean = false,
    val sendingNewCode: Boolean = false,
    val oldCountdown: Int = 0,
    val newCountdown: Int = 0,
    val loading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
)
