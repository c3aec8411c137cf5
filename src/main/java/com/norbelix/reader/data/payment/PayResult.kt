/*
 * Holds the three strings read by key from the map that payV2 returns. parse leaves any absent key
 * as null.
 */
package com.norbelix.reader.data.payment

/**
 * 支付宝支付结果
 */
data class PayResult(
    val resultStatus: String?,
    val result: String?,
    val memo: String?
) {
    companion object {
        fun parse(rawResult: Map<String, String>): PayResult {
            return PayResult(
                resultStatus = rawResult["resultStatus"],
                result = rawResult["result"],
                memo = rawResult["memo"]
            )
        }
    }
}
