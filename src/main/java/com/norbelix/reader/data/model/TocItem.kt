/*
 * Serializable record of a chapter index and optional title; absent fields decode to 0 and null.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TocItem(
    val chapterIndex: Int = 0,
    val title: String? = null
)
