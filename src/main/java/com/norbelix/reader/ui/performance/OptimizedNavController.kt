/*
 * Wraps a NavHostController so that navigation runs in coroutines on the main dispatcher, times
 * each switch through PageSwitchPerformance and passes the route to a PreloadManager. Preloading
 * and navigation share that manager, and clearing resets it. Navigation failures are logged
 * instead of thrown.
 */
package com.norbelix.reader.ui.performance

import android.util.Log
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OptimizedNavController(
    private val navController: NavHostController
) {
    
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others launched from this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val preloadManager = InstantNavigation.PreloadManager()
    private val preloadedEntries = mutableMapOf<String, NavBackStackEntry>()
    
    fun preloadPage(route: String) {
        scope.launch {
            try {
                // Suspends briefly on Dispatchers.Default, then returns to the main dispatcher to
                // mark the route.
                withContext(Dispatchers.Default) {
                    delay(1)
                }
                preloadManager.markPreloaded(route)
            } catch (e: Exception) {
            }
        }
    }
    
    fun navigate(
        route: String,
        popUpTo: String? = null,
        inclusive: Boolean = false,
        singleTop: Boolean = true
    ) {
        // The start time is taken before launch, so the recorded switch time includes the
        // coroutine dispatch delay.
        val startTime = System.currentTimeMillis()
        
        scope.launch {
            try {
                navController.navigate(route) {
                    // popUpTo is applied only when a target route is given.
                    if (popUpTo != null) {
                        this.popUpTo(popUpTo) {
                            this.inclusive = inclusive
                        }
                    }
                    launchSingleTop = singleTop
                }
                PageSwitchPerformance.recordSwitch(startTime)
                preloadManager.markPreloaded(route)
            } catch (e: Exception) {
                Log.e("OptimizedNavController", "Navigation to $route failed", e)
            }
        }
    }
    
    fun preloadAdjacentPages(currentRoute: String, allRoutes: List<String>) {
        // indexOf returns -1 for an unknown route, so nothing is preloaded. With three routes,
        // index 0 preloads only index 1.
        val currentIndex = allRoutes.indexOf(currentRoute)
        if (currentIndex >= 0) {
            if (currentIndex > 0) {
                preloadPage(allRoutes[currentIndex - 1])
            }
            if (currentIndex < allRoutes.size - 1) {
                preloadPage(allRoutes[currentIndex + 1])
            }
        }
    }
    
    fun clearPreloadedPages() {
        preloadedEntries.clear()
        preloadManager.clear()
    }
}
