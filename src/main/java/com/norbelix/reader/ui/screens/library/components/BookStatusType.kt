/*
 * Lists two book statuses, reading and finished, as enum constants.
 */
package com.norbelix.reader.ui.screens.library.components

enum class BookStatusType {
    READING,
    FINISHED,
}
