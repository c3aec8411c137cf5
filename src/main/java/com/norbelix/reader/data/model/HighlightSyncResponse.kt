/*
 * Serializable reply carrying records to pull and removed client ids, both lists defaulting to
 * empty.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class HighlightSyncResponse(
    val toPull: List<HighlightRecord> = emptyList(),
    val removedClientIds: List<String> = emptyList(),
)
