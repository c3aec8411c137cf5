package com.norbelix.reader.ui.screens.library

// Reference to LibraryViewModel.selectDifficulty.
internal class SelectDifficultyReference(
    private val receiver: LibraryViewModel,
) : Function1<String, Unit> {
    override operator fun invoke(difficulty: String) {
        // The difficulty string is forwarded unchanged, with no validation here.
        receiver.selectDifficulty(difficulty)
    }
}
