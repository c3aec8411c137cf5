package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.data.model.Book

private class FeedCoreTupleCombiner : suspend (
    LibraryViewModel.FeedFirstHalf,
    List<Book>,
    List<Book>,
) -> LibraryViewModel.FeedCoreTuple {
    /**
     * Field order follows FeedCoreTuple's constructor: the four first-half lists, then authors,
     * then blogs.
     */
    override suspend fun invoke(
        half: LibraryViewModel.FeedFirstHalf,
        authors: List<Book>,
        blogs: List<Book>,
    ): LibraryViewModel.FeedCoreTuple =
        LibraryViewModel.FeedCoreTuple(half.cont, half.forYou, half.reviews, half.trending, authors, blogs)
}
