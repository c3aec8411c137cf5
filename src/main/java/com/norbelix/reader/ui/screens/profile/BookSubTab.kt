/*
 * Sealed type restricting book sub-tabs to Finished and Favorite objects.
 */
package com.norbelix.reader.ui.screens.profile

sealed class BookSubTab {
    object Finished : BookSubTab()
    object Favorite : BookSubTab()
}
