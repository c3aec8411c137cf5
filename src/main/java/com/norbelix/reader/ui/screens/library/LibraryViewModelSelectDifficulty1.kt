package com.norbelix.reader.ui.screens.library

class LibraryViewModelSelectDifficulty1(private val code: String?, private val viewModel: LibraryViewModel) {

    suspend fun invoke() {
        // A null code clears the stored difficulty instead of saving a value.
        if (code == null) viewModel.preferencesDataStore.clearLibraryDifficulty()
        else viewModel.preferencesDataStore.setLibraryDifficulty(code)
    }
}
