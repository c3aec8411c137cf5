package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.data.model.Book

// Passes the id of the given book to the click callback.
internal class BookClickHandler(
    private val onBookClick: Function1<Long, Unit>,
    private val book: Book,
) : Function0<Unit> {
    override operator fun invoke() {
        // Sends the id of the book captured at construction, read when clicked.
        onBookClick(book.id)
    }
}
