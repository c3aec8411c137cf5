/*
 * Wraps an operation's outcome as either data, flagged when served from cache, or a typed error
 * that may carry stale data. Extensions classify a Throwable into an ErrorType and a Chinese
 * user-facing message.
 */
package com.norbelix.reader.data.model

/**
 * 缓存结果包装类
 */
sealed class CacheResult<out T> {
    /**
     * fromCache defaults to false, so hasCachedData is true for a Success only when this flag is
     * set.
     */
    data class Success<T>(val data: T, val fromCache: Boolean = false) : CacheResult<T>()
    /**
     * Typed as CacheResult<Nothing>, so it fits any CacheResult<T>; a non-null cachedData makes
     * hasCachedData true.
     */
    data class Error(
        val type: ErrorType,
        val message: String,
        val cachedData: Any? = null,
    ) : CacheResult<Nothing>()
}

/**
 * 扩展：将异常转换为错误类型
 */
fun Throwable.toErrorType(): ErrorType = when (this) {
    is retrofit2.HttpException -> if (this.code() >= 500) ErrorType.SERVER_ERROR else ErrorType.CLIENT_ERROR
    is java.net.SocketTimeoutException,
    is java.io.IOException,
    -> ErrorType.NETWORK_ERROR
    else -> ErrorType.UNKNOWN
}

/**
 * 扩展：获取用户友好的错误消息
 */
fun Throwable.getUserFriendlyMessage(): String = when (this) {
    is retrofit2.HttpException -> when (this.code()) {
        in 500..599 -> "服务器维护中，请稍后再试"
        // Order matters because the first matching branch wins: 404 gets its own message, while
        // 418 falls through to the 400..499 range.
        401 -> "登录已过期，请重新登录"
        403 -> "无权访问此内容"
        404 -> "请求的内容不存在"
        in 400..499 -> "请求失败，请检查输入"
        else -> "请求失败，请稍后再试"
    }
    is java.net.SocketTimeoutException -> "网络超时，请检查网络连接"
    is java.io.IOException -> "网络连接失败，请检查网络"
    else -> "操作失败，请稍后再试"
}

/**
 * 扩展：检查是否有缓存数据可用
 */
fun <T> CacheResult<T>.hasCachedData(): Boolean = when (this) {
    is CacheResult.Success -> this.fromCache
    is CacheResult.Error -> this.cachedData != null
}
