package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.data.model.Book

class LibraryViewModelReviewsFlow1 {
    suspend fun invoke(books: List<Book>, shelfBooks: List<UserShelfBookEntity>, userId: Long): List<Long> {
        val fromBooks = books.map { it.id }
        val fromShelf = shelfBooks.map { it.bookId }
        // Keeps the first occurrence of each id, e.g. [1, 2] + [2, 3] gives [1, 2, 3].
        val combined = (fromBooks + fromShelf).distinct()
        // A user id of 0 yields an empty list, whatever the books hold.
        return if (userId == 0L) emptyList() else combined
    }
}
