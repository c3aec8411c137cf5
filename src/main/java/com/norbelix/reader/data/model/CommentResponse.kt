/*
 * Holds one serializable comment record, with nested replies, and turns its stored image string
 * into a list. getImageUrlList tries JSON array parsing first and falls back to comma splitting
 * only when parsing throws.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class CommentResponse(
    val id: Long,
    val postId: Long,
    val userId: Long,
    val parentId: Long? = null,
    val content: String,
    val imageUrls: String? = null,
    val likesCount: Int = 0,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val username: String? = null,
    val avatar: String? = null,
    val bio: String? = null,
    val replies: List<CommentResponse>? = null
) {
    /**
     * 解析图片URL JSON字符串，返回图片URL列表。
     * 后端可能返回JSON数组格式（如 ["img1.jpg","img2.jpg"]）
     * 或逗号分隔格式（如 img1.jpg,img2.jpg）。
     */
    fun getImageUrlList(): List<String> {
        return try {
            if (imageUrls.isNullOrBlank()) return emptyList()
            // For example, "a.jpg,b.jpg" is not valid JSON, so parsing throws and the catch
            // returns ["a.jpg", "b.jpg"].
            val parsed = Json.parseToJsonElement(imageUrls)
            // Valid JSON that is not an array, such as a quoted string, yields an empty list
            // rather than the comma fallback.
            when (parsed) {
                is JsonArray ->
                    parsed.filterIsInstance<JsonPrimitive>()
                        .map { it.content }
                        .filter { it.isNotBlank() }
                else -> emptyList()
            }
        } catch (e: Exception) {
            // JSON解析失败，尝试按逗号分割
            imageUrls?.split(",")?.filter { it.isNotBlank() }?.map { it.trim() } ?: emptyList()
        }
    }
}
