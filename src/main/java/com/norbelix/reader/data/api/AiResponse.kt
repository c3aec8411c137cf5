/*
 * Reply of the Ollama endpoint: a success flag plus optional result, mode and error.
 */
package com.norbelix.reader.data.api

data class AiResponse(
    val success: Boolean,
    val result: String? = null,
    val mode: String? = null,
    val error: String? = null
)
