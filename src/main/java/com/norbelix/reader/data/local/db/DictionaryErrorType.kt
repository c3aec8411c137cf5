package com.norbelix.reader.data.local.db

/**
 * Carried by DictionaryInitializationException.errorType; UNKNOWN covers any failure outside these
 * cases.
 */
enum class DictionaryErrorType {
    /** Asset 文件未找到 */
    ASSET_FILE_NOT_FOUND,
    /** Asset 访问超时 */
    ASSET_ACCESS_TIMEOUT,
    /** Gzip 解压失败 */
    GZIP_DECOMPRESSION_FAILED,
    /** 词典数据库损坏 */
    DATABASE_CORRUPTED,
    /** 文件复制失败 */
    FILE_COPY_FAILED,
    /** 初始化超时 */
    INITIALIZATION_TIMEOUT,
    /** 未知错误 */
    UNKNOWN
}
