/*
 * Serializable achievement record; when absent, icon defaults to null and isUnlocked to false.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Achievement(
    val id: String,
    val name: String,
    val icon: String? = null,
    val isUnlocked: Boolean = false,
)
