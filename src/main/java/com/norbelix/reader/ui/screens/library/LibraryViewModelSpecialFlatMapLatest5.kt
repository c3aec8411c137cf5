package com.norbelix.reader.ui.screens.library

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class LibraryViewModelSpecialFlatMapLatest5(private val viewModel: LibraryViewModel) {

    suspend fun invoke(collector: FlowCollector<Any?>, ids: List<Long>) {
            // An empty id list emits one empty review list without querying the repository.
            val targetFlow = if (ids.isEmpty()) {
                flowOf(emptyList<com.norbelix.reader.data.model.Review>())
            } else viewModel.postRepository.getReviewsByBookIdsFlow(ids, 3)
            collector.emitAll(targetFlow)
        }
}
