/*
 * Serializable content holding text, images and blocks; absent keys decode to empty defaults.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ContentJson(
    val text: String = "",
    val images: List<ContentImage> = emptyList(),
    val blocks: List<ContentBlock> = emptyList()
)
