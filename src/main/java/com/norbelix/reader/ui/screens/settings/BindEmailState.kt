/*
 * Immutable form state for binding an email; defaults describe an empty, idle form.
 */
package com.norbelix.reader.ui.screens.settings

data class BindEmailState(
    val email: String = "",
    val code: String = "",
    val loading: Boolean = false,
    val sendingCode: Boolean = false,
    val countdown: Int = 0,
    val error: String? = null,
    val success: Boolean = false
)
