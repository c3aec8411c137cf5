/*
 * Serializable request pairing one book id with client entries; each entry's updatedAt may be
 * omitted.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class HighlightSyncRequest(
    val bookId: Long,
    val clientEntries: List<ClientEntry> = emptyList(),
) {
    @Serializable
    data class ClientEntry(
        val clientUuid: String,
        val updatedAt: String? = null,
    )
}
