/*
 * Retrofit suspend endpoints that list, block and unblock topics, each returning its payload
 * wrapped in BackendResult.
 */
package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.BackendResult
import com.norbelix.reader.data.model.TopicBlockItemModel
import com.norbelix.reader.data.model.TopicBlockRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TopicBlockApi {

    /**
     * When topicType is null, Retrofit leaves the query parameter out of the request entirely.
     */
    @GET("/api/topic-block/list")
    suspend fun getBlockedTopics(
        @Query("topicType") topicType: String? = null
    ): BackendResult<List<TopicBlockItemModel>>

    @POST("/api/topic-block")
    suspend fun blockTopic(
        @Body request: TopicBlockRequest
    ): BackendResult<String>

    /**
     * Retrofit URL-encodes topicName into the path; unlike the list call, topicType is required
     * here.
     */
    @DELETE("/api/topic-block/{topicName}")
    suspend fun unblockTopic(
        @Path("topicName") topicName: String,
        @Query("topicType") topicType: String
    ): BackendResult<String>
}
