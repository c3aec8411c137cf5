package com.norbelix.reader.ui.screens.library

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class LibraryViewModelSpecialFlatMapLatest3(private val viewModel: LibraryViewModel) {

    suspend fun invoke(collector: FlowCollector<Any?>, userId: Long) {
            // Forwards every emission of this user's recently-read flow, passing 3 as the count
            // argument.
            collector.emitAll(viewModel.userShelfRepository.getRecentlyReadBooks(userId, 3))
        }
}
