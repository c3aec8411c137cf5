/*
 * Connects the messages screen to navigation: back pops the stack, and a click on a post, user or
 * conversation navigates to a route built from that item's id.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.messages.MessagesScreen

class MessagesDestination(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // Only the user id is converted to a string before its route is built, while the post and
        // conversation ids are passed on unchanged.
        MessagesScreen(
            onBack = { navController.popBackStack() },
            onPostClick = { postId ->
                navController.navigate(Screen.PostDetail.createRoute(postId))
            },
            onUserClick = { userId ->
                navController.navigate(Screen.UserHome.createRoute(userId.toString()))
            },
            onConversationClick = { conversationId ->
                navController.navigate(Screen.Conversation.createRoute(conversationId))
            }
        )
    }
}
