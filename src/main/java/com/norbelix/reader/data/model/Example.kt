/*
 * Holds one example pair, read by Gson from JSON keys "en" and "cn".
 */
package com.norbelix.reader.data.model

import com.google.gson.annotations.SerializedName

/**
 * Both fields are nullable, so a missing key leaves that side null.
 */
data class Example(
    @SerializedName("en")
    val en: String?,
    @SerializedName("cn")
    val cn: String?
)
