/*
 * Wraps a PageStateCache, so state is kept by page id for at most eight pages, and the least
 * recently used page is dropped first.
 */
package com.norbelix.reader.ui.performance

class PageStateManager {
    
    private val pageStates = PageStateCache<PageState>()
    
    fun getPageState(pageId: String): PageState? {
        return pageStates.get(pageId)
    }
    
    fun savePageState(pageId: String, state: PageState) {
        pageStates.put(pageId, state)
    }
    
    fun clearPageState(pageId: String) {
        pageStates.remove(pageId)
    }
    
    fun clearAll() {
        pageStates.clear()
    }
}
