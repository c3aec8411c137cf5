/*
 * Models the payment states; only Failure carries data.
 */
package com.norbelix.reader.ui.screens.membership

sealed class PaymentState {
    data object Idle : PaymentState()
    data object Paying : PaymentState()
    data object Success : PaymentState()
    /**
     * If no message is passed, Failure falls back to the built-in default text.
     */
    data class Failure(val message: String = "支付未完成或遇到网络问题") : PaymentState()
}
