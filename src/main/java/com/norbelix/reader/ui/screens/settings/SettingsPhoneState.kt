package com.norbelix.reader.ui.screens.settings

/** Settings-phone screen state */
data class SettingsPhoneState(
    val oldPhone: String = "",
    val oldCode: String = "",
    val newPhone: String = "",
    val newCode: String = "",
    val maskedOldPhone: String = "",
    val isSendingOld: Boolean = false,
    val isSendingNew: Boolean = false,
    val oldCountdown: Int = 0,
    val newCountdown: Int = 0,
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
)
