/*
 * Serializable pairing of a user id with a book id.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ShelfRequest(
    val userId: Long,
    val bookId: Long,
)
