package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.model.Book
import kotlinx.coroutines.flow.FlowCollector

class RecentBooksCollector<T>(private val collector: FlowCollector<List<Book>>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Newest publishDate first, compared as text; a null date counts as an empty string, so
        // undated books go last. Ties go to the newer lastUpdated.
        val sorted = (value as List<LibraryBookEntity>).sortedWith(
            compareByDescending<LibraryBookEntity> { it.publishDate ?: "" }
                .thenByDescending { it.lastUpdated }
        )
        collector.emit(sorted.map { Book.fromEntity(it) })
    }
}
