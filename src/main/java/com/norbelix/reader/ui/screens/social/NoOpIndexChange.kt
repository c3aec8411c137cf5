package com.norbelix.reader.ui.screens.social

/**
 * Shared callback that ignores every index it is given.
 */
private object NoOpIndexChange : (Int) -> Unit {
    override fun invoke(index: Int) {}
}
