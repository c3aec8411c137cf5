/*
 * Holds one book's catalogue data as a serializable value and derives what screens show from it.
 * The display title uses titleZh unless it is null or blank, otherwise title. The display
 * description tries descriptionZh, then description, then an empty string. Tags are split on
 * commas, trimmed and stripped of blanks, so " a, ,b" gives [a, b]. toEntity converts the record
 * into a LibraryBookEntity for local storage, and no call order is needed.
 */
package com.norbelix.reader.data.model

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import kotlinx.serialization.Serializable

/**
 * 书籍数据模型
 */
@Serializable
data class Book2(
    val id: Long,
    val title: String,
    val author: String? = null,
    val description: String? = null,
    val filePath: String? = null,        // 文件路径
    val md5: String? = null,             // 文件MD5校验
    val fileSize: Long? = null,          // 文件大小
    val coverUrl: String? = null,        // 封面URL
    val language: String = "en",         // 语言代码
    val categoryCode: String? = null,    // 分类编码
    val difficultyLevel: String? = null, // 难度等级
    val tags: String? = null,            // 标签
    val rating: Double = 0.0,            // 评分
    val ratingCount: Int = 0,            // 评分人数
    val viewCount: Long = 0L,            // 浏览次数
    val downloadCount: Long = 0L,        // 下载次数
    val publisher: String? = null,       // 出版社
    val publishDate: String? = null,     // 出版日期
    val isbn: String? = null,            // ISBN
    val totalPages: Int? = null,         // 总页数
    val status: String = "0",            // 状态
    val titleZh: String? = null,         // 中文标题（智能回退：title_zh为空时使用title）
    val descriptionZh: String? = null    // 中文介绍（智能回退：description_zh为空时使用description）
) {
    /**
     * 获取显示标题（智能回退）
     * 如果 title_zh 为空，使用 title
     */
    fun getDisplayTitle(): String = titleZh?.takeIf { it.isNotBlank() } ?: title

    /**
     * 获取显示介绍（智能回退）
     * 如果 description_zh 为空，使用 description
     */
    fun getDisplayDescription(): String = descriptionZh?.takeIf { it.isNotBlank() } ?: description ?: ""

    /**
     * 获取标签列表（解析逗号分隔的字符串）
     */
    fun getParsedTags(): List<String> = tags?.split(",")?.map { it.trim() }?.filter { it.isNotBlank() } ?: emptyList()

    /**
     * Builds the stored row field by field from this record, passing titleZh and descriptionZh raw
     * rather than their display fallbacks; md5 and fileSize are not passed to the entity.
     */
    fun toEntity(): LibraryBookEntity {
        // lastUpdated is stamped with the current wall-clock time in milliseconds, so converting
        // the same book twice gives entities whose lastUpdated values can differ.
        return LibraryBookEntity(
            id = id,
            title = title,
            author = author,
            coverUrl = coverUrl,
            description = description,
            descriptionZh = descriptionZh,
            titleZh = titleZh,
            filePath = filePath,
            language = language,
            categoryCode = categoryCode,
            difficultyLevel = difficultyLevel,
            tags = tags,
            rating = rating,
            ratingCount = ratingCount,
            viewCount = viewCount,
            downloadCount = downloadCount,
            publisher = publisher,
            publishDate = publishDate,
            totalPages = totalPages,
            status = status,
            lastUpdated = System.currentTimeMillis()
        )
    }

}
