package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 通用响应包装 `{code, message, data, success}`。
 *
 * @param code 200 表示成功
 * @param message 错误原因
 * @param data 业务载荷（可为空）
 */
@Serializable
data class ApiResponse<T>(
    val code: Int? = null,
    val message: String? = null,
    val data: T? = null,
    val success: Boolean? = null
) {
    /** 成功判定：只看 code == 200，data 可为空 */
    val isOk: Boolean get() = code == 200

    /** 错误原因: 仅失败时返回 message */
    val error: String? get() = if (isOk) null else message
}
