/*
 * Declares the single endpoint that fetches the app status wrapped in BackendResult.
 */
package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.BackendResult
import retrofit2.http.GET

/** 配置相关 API */
interface ConfigApi {

    @GET("/api/config/app-status")
    suspend fun getAppStatus(): BackendResult<AppStatusResponse>
}
