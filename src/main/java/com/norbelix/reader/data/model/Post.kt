/*
 * Models one serializable feed post with optional book details, and offers checks for its content
 * and images.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Post(
    val id: Long,
    val authorId: Long,
    val content: String,
    val imageUrls: List<String> = emptyList(),
    val bookId: Long? = null,
    val likesCount: Int = 0,
    val commentsCount: Int = 0,
    val sharesCount: Int = 0,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val username: String? = null,
    val avatar: String? = null,
    val bio: String? = null,
) {
    // 关联的书籍信息
    var bookTitle: String? = null

    /**
     * Body properties like this one stay out of the data class equals, hashCode and copy.
     */
    var bookCover: String? = null

    var bookAuthor: String? = null

    /**
     * 验证图片URL列表的合法性
     */
    fun getValidImageUrls(): List<String> {
        // Blank entries are dropped before the cap, so ten URLs with one blank give nine.
        return imageUrls.filter { it.isNotBlank() }.take(9) // 最多显示9张
    }

    /**
     * 验证Post数据的完整性
     */
    fun validate(): Boolean {
        // An id of zero fails.
        return id > 0 && content.isNotBlank()
    }
}
