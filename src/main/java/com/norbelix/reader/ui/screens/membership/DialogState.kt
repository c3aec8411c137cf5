package com.norbelix.reader.ui.screens.membership

/**
 * Names which dialog the membership screen shows, with None meaning none.
 */
enum class DialogState {
    None,
    Payment,
    Success,
    Failure
}
