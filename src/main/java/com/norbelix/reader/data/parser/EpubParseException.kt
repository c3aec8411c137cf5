package com.norbelix.reader.data.parser

/**
 * EPUB 解析异常
 */
class EpubParseException(message: String, cause: Throwable? = null) : Exception(message, cause)
