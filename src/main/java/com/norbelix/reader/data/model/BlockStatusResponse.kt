/*
 * A serializable pair of blocking flags, one for each direction; fields missing from the input
 * decode as false.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BlockStatusResponse(
    val iBlockedThem: Boolean = false,
    val theyBlockedMe: Boolean = false
)
