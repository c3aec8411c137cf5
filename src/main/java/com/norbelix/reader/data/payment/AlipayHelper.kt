/*
 * Runs an Alipay payV2 call on a new thread, parses the returned map, and posts the result to the
 * main thread through a handler. The activity is held weakly. If it is gone before the thread
 * runs, no payment starts and callback is never called.
 */
package com.norbelix.reader.data.payment

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask
import java.lang.ref.WeakReference

/**
 * 支付宝 SDK 封装，支持 APP 支付。
 */
class AlipayHelper {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 发起支付，支付结束后在主线程回调 [callback]。
     *
     * @param orderString 支付信息（orderString，由商户服务端生成并签名）
     */
    fun pay(
        activity: Activity,
        orderString: String,
        callback: (PayResult) -> Unit
    ) {
        val weakActivity = WeakReference(activity)
        Thread {
            val act = weakActivity.get() ?: return@Thread
            val payTask = PayTask(act)
            val resultMap = payTask.payV2(orderString, true)
            val result = PayResult.parse(resultMap!!)
            mainHandler.post { callback(result) }
        }.start()
    }
}
