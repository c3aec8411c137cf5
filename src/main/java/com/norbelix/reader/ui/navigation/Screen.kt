package com.norbelix.reader.ui.navigation

/**
 * Screens shown in the bottom navigation bar.
 */
val bottomNavItems: List<Screen> = listOf(
    Screen.Library,
    Screen.Bookshelf,
    Screen.Social,
    Screen.Vocabulary,
    Screen.Profile,
)
