/*
 * Kind paired with snackbarMessage in SocialUiState.Success; defaults to INFO.
 */
package com.norbelix.reader.ui.screens.social

enum class SnackbarType { SUCCESS, ERROR, INFO }
