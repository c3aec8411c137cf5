package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 忘记密码请求
 */
@Serializable
data class ForgotPasswordRequest(
    val phone: String,
    val code: String,
    val newPassword: String
)
