/*
 * Retrofit suspend interface that reads and writes sentence analysis records on one backend path,
 * with each reply wrapped in BackendResult.
 */
package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.BackendResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** 句子分析 API */
interface SentenceAnalysisApi {

    /**
     * Fetches the records for one book chapter, selected by the bookId and chapterIndex query
     * parameters.
     */
    @GET("/api/sentence-analysis")
    suspend fun query(
        @Query("bookId") bookId: Long,
        @Query("chapterIndex") chapterIndex: Int
    ): BackendResult<List<SentenceAnalysisRecord>>

    /**
     * Sends the request as the body to the same path and gets back a single record.
     */
    @POST("/api/sentence-analysis")
    suspend fun save(
        @Body request: SentenceAnalysisSaveRequest
    ): BackendResult<SentenceAnalysisRecord>
}
