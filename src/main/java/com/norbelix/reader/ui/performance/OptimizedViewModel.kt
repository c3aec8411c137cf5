/*
 * Gives view models a shared loading pipeline. loadDataOptimized collects a flow on a main-thread
 * scope, mirrors each phase into pageLoadState, then calls the matching callback. Preloaded data
 * and per-key page state are kept in two caches and read back with unchecked casts. Both caches
 * and the scope are emptied in onCleared.
 */
package com.norbelix.reader.ui.performance

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

abstract class OptimizedViewModel<T : Any> : ViewModel() {
    
    /**
     * SupervisorJob keeps one failed launch from cancelling sibling loads. Main.immediate runs
     * callbacks on the main thread, without redispatching when already there.
     */
    protected val optimizedScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    
    private val _pageLoadState = MutableStateFlow(PageLoadState.LOADING)
    val pageLoadState: StateFlow<PageLoadState> = _pageLoadState.asStateFlow()
    
    protected val dataPreloader = DataPreloader<Any>()
    protected val pageStateCache = PageStateCache<Any>()
    
    protected fun <R> loadDataOptimized(
        flow: Flow<R>,
        onSuccess: (R) -> Unit,
        onError: (Throwable) -> Unit = {},
        onLoading: () -> Unit = {}
    ) {
        optimizedScope.launch {
            flow
                .onStart {
                    // onStart runs before collection begins, so every new load resets the state to
                    // LOADING, even after an earlier LOADED or ERROR.
                    _pageLoadState.value = PageLoadState.LOADING
                    onLoading()
                }
                .catch { e ->
                    _pageLoadState.value = PageLoadState.ERROR
                    // catch only sees failures from upstream of it, so an exception thrown inside
                    // onSuccess does not reach onError.
                    onError(e)
                }
                .collect { data ->
                    _pageLoadState.value = PageLoadState.LOADED
                    // The state is set to LOADED before each emission's onSuccess, so observers
                    // see LOADED for every value the flow delivers.
                    onSuccess(data)
                }
        }
    }
    
    protected fun <R : Any> preloadData(key: String, loader: suspend () -> R) {
        dataPreloader.preload(key, loader)
    }
    
    protected fun <R> getPreloadedData(key: String): R? {
        @Suppress("UNCHECKED_CAST")
        return dataPreloader.get(key) as? R
    }
    
    protected fun cachePageState(key: String, state: T) {
        pageStateCache.put(key, state)
    }
    
    protected fun getCachedPageState(key: String): T? {
        @Suppress("UNCHECKED_CAST")
        return pageStateCache.get(key) as? T
    }
    
    abstract fun refresh()
    
    override fun onCleared() {
        super.onCleared()
        dataPreloader.clear()
        pageStateCache.clear()
        // This scope is not viewModelScope, so it has to be cancelled here, or its coroutines,
        // such as endless loops in subclasses, would outlive the view model.
        optimizedScope.cancel()
    }
}
