/*
 * Declares the highlight endpoints, where each highlight is addressed by its clientUuid. They
 * cover single upserts and deletes, a full fetch for one book, and a batch sync request. Every
 * call returns a BackendResult.
 */
package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.BackendResult
import com.norbelix.reader.data.model.HighlightRecord
import com.norbelix.reader.data.model.HighlightSyncRequest
import com.norbelix.reader.data.model.HighlightSyncResponse
import com.norbelix.reader.data.model.HighlightUpsertRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 划线同步 API。
 *
 *   - PUT    /api/highlights              → 单条增量，body=HighlightUpsertRequest，返回 HighlightRecord
 *   - DELETE /api/highlights/{uuid}       → 删除（query: bookId 必填）
 *   - GET    /api/highlights?bookId=xxx   → 按书全量拉取
 *   - POST   /api/highlights/sync         → 增量对账，body=HighlightSyncRequest
 */
interface HighlightApi {

    /**
     * The returned HighlightRecord is the stored version, so the caller can take server-side
     * values from it after the write.
     */
    @PUT("/api/highlights")
    suspend fun upsert(@Body request: HighlightUpsertRequest): BackendResult<HighlightRecord>

    /**
     * The uuid goes in the path and bookId goes in the query, and the request needs both.
     */
    @DELETE("/api/highlights/{clientUuid}")
    suspend fun delete(
        @Path("clientUuid") clientUuid: String,
        @Query("bookId") bookId: Long
    ): BackendResult<Unit>

    @GET("/api/highlights")
    suspend fun listByBook(@Query("bookId") bookId: Long): BackendResult<List<HighlightRecord>>

    /**
     * The sync request and response bodies carry the batch, unlike the single-item upsert and
     * delete calls.
     */
    @POST("/api/highlights/sync")
    suspend fun sync(@Body request: HighlightSyncRequest): BackendResult<HighlightSyncResponse>
}
