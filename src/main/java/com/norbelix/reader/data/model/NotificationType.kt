/*
 * Notification kinds, serialized as lowercase strings rather than constant names.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class NotificationType {
    @SerialName("like")
    LIKE,
    @SerialName("comment")
    COMMENT
}
