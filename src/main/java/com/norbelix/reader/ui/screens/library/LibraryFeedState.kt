/*
 * Holds an immutable snapshot of the feed's book and post lists, each empty by default, plus an
 * optional user Lexile value; copy() produces updated states.
 */
package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.data.model.Book
import com.norbelix.reader.data.model.Post

data class LibraryFeedState(
    val continueReading: List<UserShelfBookEntity> = emptyList(),
    val forYou: List<Book> = emptyList(),
    val readerReviews: List<Post> = emptyList(),
    val trending: List<Book> = emptyList(),
    val newArrivals: List<Book> = emptyList(),
    val topRated: List<Book> = emptyList(),
    val recommendedByLexile: List<Book> = emptyList(),
    val userLexile: Int? = null
) {
    /**
     * Adds up six lists and leaves out recommendedByLexile; for example, 2 continue-reading books
     * plus 3 trending books give 5.
     */
    val totalCount: Int
        get() = continueReading.size + forYou.size + readerReviews.size +
                trending.size + newArrivals.size + topRated.size
}
