/*
 * Defines business error codes and extensions testing whether a result's code marks blocked
 * content.
 */
package com.norbelix.reader.data.model

/**
 * 业务错误码常量。
 */
object ApiCodes {
    /** 内容违规拦截 */
    const val CONTENT_VIOLATION = 40300
}

/** 判定是否为内容拦截（40300）。 */
fun <T> BackendResult<T>.isContentViolation(): Boolean =
    code == ApiCodes.CONTENT_VIOLATION

/**
 * A null code never matches.
 */
fun <T> ApiResponse<T>.isContentViolation(): Boolean =
    code?.toInt() == ApiCodes.CONTENT_VIOLATION
