/*
 * Parses a raw AI stream error payload into a throwable with a typed code, falling back to UNKNOWN
 * and the trimmed text when parsing fails.
 */
package com.norbelix.reader.data.model

import org.json.JSONObject

data class AiStreamError(
    val code: AiStreamErrorCode,
    override val message: String
) : Exception(message) {

    companion object {
        fun fromPayload(rawPayload: String): AiStreamError {
            val trimmed = rawPayload.trim()
            return try {
                val json = JSONObject(trimmed)
                // An absent or blank message field falls back to the whole trimmed payload.
                AiStreamError(
                    code = AiStreamErrorCode.fromString(json.optString("code", "").trim()),
                    message = json.optString("message", "").trim().ifBlank { trimmed }
                )
            } catch (_: Exception) {
                AiStreamError(
                    code = AiStreamErrorCode.UNKNOWN,
                    message = trimmed
                )
            }
        }
    }
}
