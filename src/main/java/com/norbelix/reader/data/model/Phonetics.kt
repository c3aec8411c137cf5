package com.norbelix.reader.data.model

import com.google.gson.annotations.SerializedName

/**
 * 发音信息
 */
data class Phonetics(
    @SerializedName("us")
    val us: String?,

    @SerializedName("uk")
    val uk: String?
)
