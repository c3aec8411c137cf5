/*
 * Serializable VIP order in which only orderNo is required; every other field defaults to null
 * when absent.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VipOrder(
    val orderNo: String,
    val title: String? = null,
    val amount: String? = null,
    val status: String? = null,
    val payTime: String? = null,
    val createdAt: String? = null,
)
