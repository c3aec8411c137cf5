/*
 * Rebuilds each outgoing request with device headers from DeviceFingerprintProvider before passing
 * it down the OkHttp chain.
 */
package com.norbelix.reader.net

import com.norbelix.reader.util.DeviceFingerprintProvider
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 在每个出站请求附加设备指纹 Header。
 *
 * - X-Device-Fingerprint: 设备指纹
 * - X-Device-Model:       设备型号
 *
 * 取值失败或为空时不附加对应 Header。
 */
@Singleton
class DeviceFingerprintInterceptor @Inject constructor(
    private val provider: DeviceFingerprintProvider
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // runCatching keeps a throwing provider from failing the request, and mapping null to ""
        // lets one emptiness check cover both cases.
        val fp = runCatching { provider.get() }.getOrNull() ?: ""
        val model = runCatching { provider.model() }.getOrNull() ?: ""
        val builder = request.newBuilder()
        // addHeader appends, so a header of the same name already on the request stays alongside
        // this one.
        if (fp.isNotEmpty()) builder.addHeader("X-Device-Fingerprint", fp)
        if (model.isNotEmpty()) builder.addHeader("X-Device-Model", model)
        return chain.proceed(builder.build())
    }
}
