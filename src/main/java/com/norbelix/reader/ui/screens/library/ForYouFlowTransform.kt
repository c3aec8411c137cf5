package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

private class ForYouFlowTransform(
    private val recent: List<UserShelfBookEntity>,
    private val model: LibraryViewModel,
) : suspend (FlowCollector<List<Book>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<Book>>) {
        val recentIds = recent.map { it.bookId }
        // Fall back to "intermediate" when no difficulty mode is known.
        val difficulty = model.bookRepository.getDifficultyModeOf(recentIds) ?: "intermediate"
        // first() takes a single snapshot, so later changes to the pool never re-emit.
        val pool = model.bookRepository.getBooksByDifficultyFlow(difficulty, 10).first()
        val exclude = recentIds.toSet()
        // Recent books are removed only after the pool is fetched, so fewer than 10 may be
        // emitted.
        collector.emit(pool.filter { it.id !in exclude }.take(10))
    }
}
