/*
 * Phases of a page load, published through OptimizedViewModel.pageLoadState.
 */
package com.norbelix.reader.ui.performance

enum class PageLoadState {
    LOADING,
    LOADED,
    ERROR,
    REFRESHING
}
