package com.norbelix.reader.ui.screens.reader

/**
 * 已分析句子数据
 */
data class AnalyzedSentence(
    val paragraphIndex: Int,
    val sentenceText: String,
    val analysisResult: String,
    /** 生成该分析结果的 AI 模型名称 */
    val model: String = AiModelCatalog.DEFAULT_FREE_MODEL
)
