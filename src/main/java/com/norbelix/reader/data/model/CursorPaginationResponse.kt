/*
 * Serializable envelope holding a status code, message and optional cursor page, with a success
 * check and an empty factory.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 游标分页响应（通用）
 */
@Serializable
data class CursorPaginationResponse<T>(
    val code: Int? = null,
    val message: String? = null,
    val data: CursorPaginationData<T>? = null,
) {
    /**
     * A null or any non-200 code counts as failure.
     */
    val isOk: Boolean get() = code == 200

    companion object {
        /**
         * Counts as success but carries null data.
         */
        fun <T> empty(): CursorPaginationResponse<T> = CursorPaginationResponse(code = 200, message = "操作成功", data = null)
    }
}
