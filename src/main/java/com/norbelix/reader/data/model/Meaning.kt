/*
 * Gson maps the partOfSpeech, cn and en JSON keys here, and each of them may be null.
 */
package com.norbelix.reader.data.model

import com.google.gson.annotations.SerializedName

data class Meaning(
    @SerializedName("partOfSpeech") val partOfSpeech: String?,
    @SerializedName("cn") val cn: String?,
    @SerializedName("en") val en: String?
)
