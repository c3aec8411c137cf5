package com.norbelix.reader.ui.screens.library

// Reference to LibraryViewModel.clearDifficulty.
internal class ClearDifficultyReference(
    private val receiver: LibraryViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        // Each call clears the difficulty on the view model captured at construction.
        receiver.clearDifficulty()
    }
}
