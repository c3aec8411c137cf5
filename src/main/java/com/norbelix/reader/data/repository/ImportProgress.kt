package com.norbelix.reader.data.repository

/**
 * 导入进度
 */
data class ImportProgress(
    val state: ImportState,
    val current: Int = 0,
    val total: Int = 0,
    val message: String = ""
)
