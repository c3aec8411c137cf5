package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.data.model.Book
import com.norbelix.reader.data.model.Post

/**
 * Groups four lists into one value so FeedCoreTupleCombiner can add authors and blogs as two more
 * arguments.
 */
private class FeedFirstHalfCombiner : suspend (
    List<UserShelfBookEntity>,
    List<Book>,
    List<Post>,
    List<Book>,
) -> LibraryViewModel.FeedFirstHalf {
    override suspend fun invoke(
        cont: List<UserShelfBookEntity>,
        forYou: List<Book>,
        reviews: List<Post>,
        trending: List<Book>,
    ): LibraryViewModel.FeedFirstHalf = LibraryViewModel.FeedFirstHalf(cont, forYou, reviews, trending)
}
