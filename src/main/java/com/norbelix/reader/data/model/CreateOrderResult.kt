/*
 * Serializable result; orderNo and orderString fall back to empty strings when absent.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderResult(
    val orderNo: String = "",
    val orderString: String = ""
)
