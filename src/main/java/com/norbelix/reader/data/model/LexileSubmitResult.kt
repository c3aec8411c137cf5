/*
 * Pairs a record id with an optional LexileStat, which is null when omitted.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LexileSubmitResult(
    val recordId: Long,
    val stat: LexileStat? = null
)
