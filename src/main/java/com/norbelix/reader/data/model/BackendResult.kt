package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 统一响应包装 `{code, message, data}`。
 *
 * @param code 200 表示成功
 * @param message 错误原因
 * @param data 业务载荷
 */
@Serializable
data class BackendResult<T>(
    val code: Int = 500,
    val message: String? = null,
    val data: T? = null
) {
    /**
     * A 200 with null data still counts as failure, and then error is also null, so callers see no
     * message.
     */
    val isSuccess: Boolean get() = code == 200 && data != null

    /** 别名: 与 [isSuccess] 语义等同, 供业务层使用 */
    val isOk: Boolean get() = isSuccess

    /** 错误原因: 仅 code != 200 时返回 message, 否则返回 null */
    val error: String? get() = if (code != 200) message else null
}
