/*
 * Defines a closed set of two layout modes, Feed and Grid, so a when over LibraryLayout needs no
 * else branch.
 */
package com.norbelix.reader.ui.screens.library

sealed interface LibraryLayout {
    data object Feed : LibraryLayout
    data object Grid : LibraryLayout
}
