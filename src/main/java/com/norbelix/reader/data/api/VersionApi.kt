package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.BackendResult

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 应用版本检查 API
 */
interface VersionApi {

    /**
     * 检查应用更新
     * GET /api/app/version-check?clientVersionCode=100
     */
    @GET("/api/app/version-check")
    suspend fun checkUpdate(
        @Query("clientVersionCode") clientVersionCode: Int
    ): BackendResult<AppVersionCheckResponse>

    /**
     * 获取版本历史
     * GET /api/app/version-history
     */
    @GET("/api/app/version-history")
    suspend fun getVersionHistory(): BackendResult<List<AppVersionHistoryItem>>
}
