package com.norbelix.reader.data.model

/**
 * 网络错误类型
 */
enum class ErrorType { SERVER_ERROR, CLIENT_ERROR, NETWORK_ERROR, PARSE_ERROR, UNKNOWN }
