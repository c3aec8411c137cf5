package com.norbelix.reader.ui.screens.library

/**
 * Combines the three selected values into a Triple.
 */
private class BooksFlowCombiner {
    suspend operator fun invoke(selectedLexile: String?, selectedAge: String?, selectedGenre: String?): Triple<String?, String?, String?> {
        // Nulls pass through; Triple order is lexile, age, genre.
        return Triple(selectedLexile, selectedAge, selectedGenre)
    }
}
