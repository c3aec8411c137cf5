/*
 * Enumerates three snackbar message kinds: success, error and informational.
 */
package com.norbelix.reader.ui.screens.postdetail

enum class SnackbarType {
    SUCCESS,
    ERROR,
    INFO
}
