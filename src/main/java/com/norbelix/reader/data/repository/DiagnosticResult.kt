package com.norbelix.reader.data.repository

// 诊断结果模型
data class DiagnosticResult(
    val isSuccess: Boolean,
    val rowCount: Long,
    val sampleWords: List<String>,
    val helloWordFound: Boolean,
    val errorMessage: String?
)
