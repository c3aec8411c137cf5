/*
 * Holds phone, email and error, null by default, with isLoading true.
 */
package com.norbelix.reader.ui.screens.settings

data class SecurityPreviewState(
    val phone: String? = null,
    val email: String? = null,
    val isLoading: Boolean = true,
    val error: String? = null
)
