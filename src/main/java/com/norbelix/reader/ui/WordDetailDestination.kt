/*
 * Reads the word from the navigation entry's arguments and shows its detail screen, with back
 * popping the stack.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.screens.dictionary.WordDetailScreen

class WordDetailDestination(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // If the entry has no arguments or no word key, the screen gets an empty string, never
        // null.
        val word = it.arguments?.getString("word") ?: ""
        WordDetailScreen(
            word = word,
            onBack = { navController.popBackStack() }
        )
    }
}
