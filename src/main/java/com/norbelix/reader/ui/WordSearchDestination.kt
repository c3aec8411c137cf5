/*
 * Shows the word search screen, where choosing a word navigates to the dictionary detail route
 * built from that word and back pops the stack.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.dictionary.WordSearchScreen

class WordSearchDestination(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // Each word click pushes a new detail entry above this screen, so backing out of the
        // detail returns here.
        WordSearchScreen(
            onBack = { navController.popBackStack() },
            onWordClick = { word ->
                navController.navigate(Screen.DictionaryWordDetail.createRoute(word))
            }
        )
    }
}
