/*
 * Maps hyphenated error code strings from stream payloads to enum values; matching is exact and
 * case-sensitive.
 */
package com.norbelix.reader.data.model

enum class AiStreamErrorCode {
    VIP_REQUIRED,
    VIP_EXPIRED,
    CONCURRENT_LIMIT,
    QUOTA_EXCEEDED,
    UNKNOWN;

    companion object {
        fun fromString(value: String): AiStreamErrorCode {
            // Any unlisted string, including an empty one, becomes UNKNOWN.
            return when (value) {
                "vip-required" -> VIP_REQUIRED
                "vip-expired" -> VIP_EXPIRED
                "concurrent-limit" -> CONCURRENT_LIMIT
                "quota-exceeded" -> QUOTA_EXCEEDED
                else -> UNKNOWN
            }
        }
    }
}
