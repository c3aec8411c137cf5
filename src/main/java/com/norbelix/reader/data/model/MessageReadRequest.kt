/*
 * Serializable scope plus a read sequence id, which is encoded under the JSON key read_seq_id.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageReadRequest(
    val scope: String,
    @SerialName("read_seq_id")
    val readSeqId: Long
)
