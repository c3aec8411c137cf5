/*
 * Declares the Lexile test endpoints: fetching already-asked question ids, submitting a test, and
 * reading statistics and paged history.
 */
package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.BackendResult
import com.norbelix.reader.data.model.LexileRecord
import com.norbelix.reader.data.model.LexileStat
import com.norbelix.reader.data.model.LexileSubmitResult
import com.norbelix.reader.data.model.LexileTestSubmitDTO
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** 蓝思测试相关 API */
interface LexileApi {

    /**
     * The ids come back as a wrapped list of Ints.
     */
    @GET("/api/lexile/asked-question-ids")
    suspend fun getAskedQuestionIds(): BackendResult<List<Int>>

    @POST("/api/lexile/test")
    suspend fun submitTest(@Body dto: LexileTestSubmitDTO): BackendResult<LexileSubmitResult>

    @GET("/api/lexile/stat")
    suspend fun getStat(): BackendResult<LexileStat>

    /**
     * page defaults to 0 and size to 20, so a call with no arguments asks for the first 20
     * records.
     */
    @GET("/api/lexile/history")
    suspend fun getHistory(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20
    ): BackendResult<List<LexileRecord>>
}
