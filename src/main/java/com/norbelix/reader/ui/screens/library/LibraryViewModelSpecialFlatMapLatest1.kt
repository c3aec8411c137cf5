package com.norbelix.reader.ui.screens.library

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class LibraryViewModelSpecialFlatMapLatest1(private val viewModel: LibraryViewModel) {

    suspend fun invoke(collector: FlowCollector<Any?>, triple: Triple<String, String?, String?>) {
        val searchQuery = triple.first
        val category = triple.second
        val difficulty = triple.third
        // Empty strings and the "__null__" and "__unknown__" markers all mean no difficulty
        // filter.
        val sanitizedDifficulty = difficulty?.takeIf { it.isNotEmpty() && it != "__null__" && it != "__unknown__" }
        // Branch order sets precedence. A non-blank search ignores category and difficulty, and
        // "popular" is matched before other categories.
        val targetFlow = when {
            searchQuery.isNotBlank() -> viewModel.bookRepository.searchBooksFlow(searchQuery)
            category == "popular" && sanitizedDifficulty != null -> viewModel.bookRepository.getPopularBooksByDifficultyFlow(sanitizedDifficulty)
            category == "popular" -> viewModel.bookRepository.getPopularBooksFlow()
            category != null && sanitizedDifficulty != null -> viewModel.bookRepository.getBooksByCategoryAndDifficultyFlow(category, sanitizedDifficulty, Int.MAX_VALUE)
            category != null -> viewModel.bookRepository.getBooksByCategoryFlow(category)
            sanitizedDifficulty != null -> viewModel.bookRepository.getBooksByDifficultyFlow(sanitizedDifficulty, Int.MAX_VALUE)
            else -> viewModel.bookRepository.getBooksFlow()
        }
        collector.emitAll(targetFlow)
    }
}
