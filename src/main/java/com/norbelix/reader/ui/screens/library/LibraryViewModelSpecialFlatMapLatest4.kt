/*
 * Reads the current user's shelf, books, cached ids, answered ids and wrong-book ids once each,
 * then forwards a single payload computed by the view model to the collector.
 */
package com.norbelix.reader.ui.screens.library

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class LibraryViewModelSpecialFlatMapLatest4(private val viewModel: LibraryViewModel) {

    suspend fun invoke(collector: FlowCollector<Any?>, args: List<Any?>) {
            // emitAll returns only after this inner flow finishes, which is right after its single
            // emission.
            collector.emitAll(flow<MainTabUiState.ForYouPayload?> {
                val userId = viewModel.currentUserId.value
                val shelf = viewModel.userShelfRepository.getShelfBookIdsOnce(userId)
                val books = viewModel.bookRepository.getBooksOnce()
                val cachedIds = viewModel.offlineReadRepository.getCachedBookIds()
                val answeredIds = viewModel.practiceRepository.getAnsweredBookIdsOnce(userId)
                // Only the map keys are kept, so any book with a wrong-answer count, whatever its
                // size, lands in the set.
                val wrongBookIds = viewModel.wrongBookRepository.getWrongBookCountByBook(userId)
                    .map { it.key }.toSet()
                emit(viewModel.computeForYouPayload(shelf, books, cachedIds, answeredIds, wrongBookIds, userId))
            })
        }
}
