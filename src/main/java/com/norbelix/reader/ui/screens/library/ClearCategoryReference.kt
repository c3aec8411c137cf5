package com.norbelix.reader.ui.screens.library

// Reference to LibraryViewModel.clearCategory.
internal class ClearCategoryReference(
    private val receiver: LibraryViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        // Each call clears the category on the view model captured at construction.
        receiver.clearCategory()
    }
}
