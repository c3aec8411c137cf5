/*
 * Retrofit endpoints posting SMS send and verify requests; sending yields a Unit result, verifying
 * a Boolean one.
 */
package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.BackendResult
import retrofit2.http.Body
import retrofit2.http.POST

interface SmsApi {
    @POST("/api/sms/send")
    suspend fun sendSms(@Body request: SmsSendRequest): BackendResult<Unit>

    @POST("/api/sms/verify")
    suspend fun verifySms(@Body request: SmsVerifyRequest): BackendResult<Boolean>
}
