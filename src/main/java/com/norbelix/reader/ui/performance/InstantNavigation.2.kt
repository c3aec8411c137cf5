package com.norbelix.reader.ui.performance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavController

/**
 * 导航路由预加载
 */
@Composable
fun PagePreloader(
    routesToPreload: List<String>,
    currentRoute: String?,
    navController: NavController
) {
    // rememberSaveable keeps this flag across recreation, so the pass runs at most once per saved
    // state, even when currentRoute changes later.
    val hasPreloaded = rememberSaveable { mutableStateOf(false) }
    
    LaunchedEffect(currentRoute) {
        if (!hasPreloaded.value) {
            routesToPreload.forEach { route ->
                if (route != currentRoute) {
                    try {
                        // getBackStackEntry throws for routes not on the back stack; those are
                        // skipped.
                        navController.getBackStackEntry(route)
                    } catch (e: Exception) {
                        
                    }
                }
            }
            hasPreloaded.value = true
        }
    }
}
