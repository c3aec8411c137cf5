package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

/**
 * 句子分析记录数据类
 */
@Serializable
data class SentenceAnalysisRecord(
    val id: Long,
    val userId: Long,
    val bookId: Long,
    val chapterIndex: Int,
    val paragraphIndex: Int,
    val sentenceText: String,
    val analysisResult: String,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
