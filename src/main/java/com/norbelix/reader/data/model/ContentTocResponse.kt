/*
 * Holds decoded TocItem entries, and an absent list field decodes as an empty list.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ContentTocResponse(
    val list: List<TocItem> = emptyList()
)
