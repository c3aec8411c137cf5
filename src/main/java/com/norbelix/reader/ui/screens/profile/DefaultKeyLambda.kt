package com.norbelix.reader.ui.screens.profile

/**
 * Returns null for every item. A null key makes a lazy list key items by position.
 */
internal object DefaultKeyLambda : Function1<Any?, Nothing?> {
    override operator fun invoke(it: Any?) = null
}
