/*
 * Opens the sentence record list on top of an existing Reader destination and reuses that
 * destination's ReaderViewModel, so the list and the reader share one state; each callback pushes
 * a detail, user, word or membership screen.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.reader.ReaderViewModel
import com.norbelix.reader.ui.screens.reader.SentenceRecordScreen

/**
 * 句子记录 Route。
 * 通过 remember(backStackEntry) 获取 Reader 级别的 ViewModel，
 * 使句子记录列表数据与阅读器上下文共享。
 */
internal class MainScreenSentenceRecordRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // 通过 remember(backStackEntry) 获取 Reader 级别的 ViewModel
        val readerEntry = remember(it) {
            // getBackStackEntry throws if no Reader route is on the back stack, so this screen
            // must be reached from the reader; keying remember on the current entry runs the
            // lookup once per entry.
            navController.getBackStackEntry(Screen.Reader.route)
        }
        // Scoping to the Reader entry returns the instance the reader already holds rather than
        // one owned by this screen.
        val readerVm: ReaderViewModel = hiltViewModel(readerEntry)
        SentenceRecordScreen(
            readerViewModel = readerVm,
            onBack = { navController.popBackStack() },
            onNavigateToNoteDetail = { commentId ->
                navController.navigate(Screen.NoteDetail.createRoute(commentId))
            },
            onNavigateToUser = { uid ->
                navController.navigate(Screen.UserHome.createRoute(uid.toString()))
            },
            onNavigateToWordDetail = { word ->
                navController.navigate(Screen.DictionaryWordDetail.createRoute(word))
            },
            onNavigateToMembership = {
                navController.navigate(Screen.Membership.route)
            }
        )
    }
}
