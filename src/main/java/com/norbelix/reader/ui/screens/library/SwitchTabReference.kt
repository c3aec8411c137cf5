package com.norbelix.reader.ui.screens.library

// Reference to LibraryViewModel.switchTab.
internal class SwitchTabReference(
    private val receiver: LibraryViewModel,
) : Function1<Int, Unit> {
    override operator fun invoke(index: Int) {
        // The index is forwarded unchanged, with no range check here.
        receiver.switchTab(index)
    }
}
