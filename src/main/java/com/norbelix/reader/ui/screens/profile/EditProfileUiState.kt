/*
 * Holds the edit-profile screen state as one immutable value, with separate flags for loading,
 * saving and avatar upload.
 */
package com.norbelix.reader.ui.screens.profile

import com.norbelix.reader.data.model.User

/**
 * Defaults start in loading, with blank text fields and no messages.
 */
data class EditProfileUiState(
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val isUploadingAvatar: Boolean = false,
    val user: User? = null,
    val username: String = "",
    val bio: String = "",
    val gender: Int? = null,
    val avatarUrl: String? = null,
    val error: String? = null,
    val success: Boolean = false,
    val contentViolationMessage: String? = null
)
