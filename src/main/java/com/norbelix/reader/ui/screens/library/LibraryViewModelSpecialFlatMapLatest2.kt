package com.norbelix.reader.ui.screens.library

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class LibraryViewModelSpecialFlatMapLatest2(private val viewModel: LibraryViewModel) {

    suspend fun invoke(collector: FlowCollector<Any?>, userId: Long) {
            // Forwards every emission of this user's continue-reading flow, passing 6 as the count
            // argument.
            collector.emitAll(viewModel.userShelfRepository.getContinueReading(userId, 6))
        }
}
