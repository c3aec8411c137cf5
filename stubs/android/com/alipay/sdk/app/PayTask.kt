// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android), which cannot be had
// here. Only the members AlipayHelper calls exist. No payment service is reachable, so every
// payment answers unpaid: resultStatus "6001" (cancelled), never "9000".
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {

    fun payV2(orderString: String, showLoading: Boolean): Map<String, String> = mapOf(
        "resultStatus" to "6001",
        "result" to "",
        "memo" to "此环境没有支付服务"
    )
}
