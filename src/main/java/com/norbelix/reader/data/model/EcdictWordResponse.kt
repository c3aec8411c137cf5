/*
 * Holds one dictionary entry decoded from JSON by kotlinx.serialization.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * Only word is required; any other missing key decodes as null rather than failing.
 */
@Serializable
data class EcdictWordResponse(
    val word: String,
    val phonetic: String? = null,
    val translation: String? = null,
    val definition: String? = null,
    val pos: String? = null,
    val collins: String? = null,
    val oxford: String? = null,
    val tag: String? = null,
    val bnc: String? = null,
    val frq: String? = null,
    val exchange: String? = null,
    val detail: String? = null,
    val audio: String? = null
)
