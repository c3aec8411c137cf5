/*
 * Serializable page of VipOrder records; absent fields fall back to no records, total 0, page 1,
 * size 10.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VipOrderPage(
    val records: List<VipOrder> = emptyList(),
    val total: Long = 0,
    val page: Int = 1,
    val size: Int = 10,
)
