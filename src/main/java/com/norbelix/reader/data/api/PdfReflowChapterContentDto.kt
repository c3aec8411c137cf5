/*
 * Holds one chapter's content as a raw JSON string plus metadata for its images; because every
 * field has a default, missing keys still deserialize.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

/**
 * 单章内容 JSON + 参与章的图片元数据。
 */
@Serializable
data class PdfReflowChapterContentDto(
    val bookId: Long = 0L,
    val chapterIndex: Int = 0,
    val title: String = "",
    val chapterLevel: Int = 1,
    val contentJson: String = "",
    val images: List<ImageMeta> = emptyList(),
) {
    /**
     * When absent, image size defaults to 0 and the type to PNG.
     */
    @Serializable
    data class ImageMeta(
        val imageId: String = "",
        val width: Int = 0,
        val height: Int = 0,
        val mimeType: String = "image/png",
    )
}
