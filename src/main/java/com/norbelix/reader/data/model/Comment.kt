/*
 * Models a post comment for kotlinx serialization and turns its stored image string into a URL
 * list, parsing it as JSON and splitting on commas when parsing throws.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class Comment(
    val id: Long, val postId: Long, val userId: Long, val parentId: Long? = null,
    val content: String, val imageUrls: String? = null, val likesCount: Int = 0,
    val createdAt: String? = null, val updatedAt: String? = null,
    val username: String? = null, val avatar: String? = null, val bio: String? = null
) {
    // imageUrls holds a JSON array of strings; a plain comma-separated value is accepted as a fallback
    val imageUrlList: List<String> get() {
        // A value like "a.png, b.png" is not valid JSON, so it throws here and yields ["a.png",
        // "b.png"].
        return try {
            if (imageUrls.isNullOrBlank()) return emptyList()
            val parsed = Json.parseToJsonElement(imageUrls)
            if (parsed is JsonArray) {
                // Nested arrays or objects inside the array are dropped.
                parsed.filterIsInstance<JsonPrimitive>()
                    .map { it.content }
                    .filter { it.isNotBlank() }
            } else {
                // Valid JSON that is not an array gives an empty list without the comma fallback.
                emptyList()
            }
        } catch (_: Exception) { imageUrls?.split(",")?.filter { it.isNotBlank() }?.map { it.trim() } ?: emptyList() }
    }
}
