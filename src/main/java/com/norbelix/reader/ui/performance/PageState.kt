/*
 * Snapshot of a page's UI state, with defaults that describe an untouched page.
 */
package com.norbelix.reader.ui.performance

data class PageState(
    val scrollPosition: Float = 0f,
    val selectedTab: Int = 0,
    val formData: Map<String, String> = emptyMap(),
    val customData: Map<String, Any> = emptyMap()
)
