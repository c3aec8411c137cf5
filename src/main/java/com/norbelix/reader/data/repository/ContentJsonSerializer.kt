/*
 * Turns a parsed BookElement list into the ContentJson string stored in chapter_content rows. Each
 * element feeds two views: text goes into the joined plain text and a text block, and images go
 * into the image list and an image block. The blocks therefore keep the original interleaved
 * order.
 */
package com.norbelix.reader.data.repository

import com.norbelix.reader.data.model.BookElement
import com.norbelix.reader.data.model.ContentBlock
import com.norbelix.reader.data.model.ContentImage
import com.norbelix.reader.data.model.ContentJson
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * BookElement 列表 → ContentJson JSON 序列化器
 */

object ContentJsonSerializer {
    private val json = Json {
        // explicitNulls = false leaves null fields, such as a missing aspectRatio, out of the
        // output. encodeDefaults writes fields that are at their default values.
        ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true
    }

    fun serialize(elements: List<BookElement>): String {
        // 纯文本片段，最终按换行拼接
        val plainTexts = mutableListOf<String>()
        // 提取图片
        val images = mutableListOf<ContentImage>()
        // contentBlocks — 结构化内容块
        val contentBlocks = mutableListOf<ContentBlock>()

        for (element in elements) {
            when (element) {
                is BookElement.Text -> {
                    plainTexts.add(element.content)
                    contentBlocks.add(ContentBlock.Text(element.content, element.isBold))
                }
                is BookElement.Image -> {
                    // No original path is kept at this stage.
                    images.add(ContentImage(
                        originalPath = "",
                        storedPath = element.imageUrl,
                        widthRatio = element.widthRatio,
                        aspectRatio = element.aspectRatio,
                        preciseWidth = element.preciseWidth
                    ))
                    contentBlocks.add(ContentBlock.Image(
                        url = element.imageUrl,
                        widthRatio = element.widthRatio,
                        aspectRatio = element.aspectRatio,
                        preciseWidth = element.preciseWidth
                    ))
                }
            }
        }

        // Example: Text "a", Image x, Text "b" → text is a and b joined by a newline, one image,
        // three blocks in that order.
        val contentJson = ContentJson(
            text = plainTexts.joinToString("\n"),
            images = images,
            blocks = contentBlocks
        )

        return json.encodeToString(contentJson)
    }
}
