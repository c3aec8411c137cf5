/*
 * Closed set of reader screen states, so an exhaustive when over ReaderState must handle loading,
 * downloading, ready content and errors.
 */
package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.data.repository.BookRepository

sealed class ReaderState {
    data object Loading : ReaderState()
    data class Downloading(val cloudBookId: Long) : ReaderState()
    data class ReadyToRead(val content: BookRepository.BookContent) : ReaderState()
    data class Error(val message: String) : ReaderState()
}
