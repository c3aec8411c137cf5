/*
 * Declares Retrofit suspend endpoints for sentence comments: listing notes and a chapter's
 * comments, creating, fetching and deleting comments, liking, and managing replies. Every payload
 * comes wrapped in BackendResult.
 */
package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.BackendResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SentenceCommentApi {
    @GET("/api/sentence-comment/my-notes")
    suspend fun getMyNotes(): BackendResult<List<NoteExcerptRecord>>

    /**
     * The query parameters scope the result list to one chapter of one book.
     */
    @GET("/api/sentence-comment")
    suspend fun query(
        @Query("bookId") bookId: Long,
        @Query("chapterIndex") chapterIndex: Int
    ): BackendResult<List<SentenceCommentRecord>>

    @POST("/api/sentence-comment")
    suspend fun create(@Body request: SentenceCommentCreateRequest): BackendResult<SentenceCommentRecord>

    @GET("/api/sentence-comment/{id}")
    suspend fun getById(@Path("id") id: Long): BackendResult<SentenceCommentRecord>

    @DELETE("/api/sentence-comment/{id}")
    suspend fun delete(@Path("id") id: Long): BackendResult<Unit>

    /**
     * Like and unlike share this path and differ only by HTTP method; both return the updated
     * comment record.
     */
    @POST("/api/sentence-comment/{id}/like")
    suspend fun like(@Path("id") id: Long): BackendResult<SentenceCommentRecord>

    @DELETE("/api/sentence-comment/{id}/like")
    suspend fun unlike(@Path("id") id: Long): BackendResult<SentenceCommentRecord>

    @POST("/api/sentence-comment/{id}/reply")
    suspend fun reply(@Path("id") id: Long, @Body request: SentenceCommentReplyRequest): BackendResult<SentenceCommentReplyRecord>

    @GET("/api/sentence-comment/{id}/replies")
    suspend fun getReplies(@Path("id") id: Long): BackendResult<List<SentenceCommentReplyRecord>>

    /**
     * This takes the reply's own id under /reply/, not the parent comment id that reply and
     * getReplies take.
     */
    @DELETE("/api/sentence-comment/reply/{id}")
    suspend fun deleteReply(@Path("id") id: Long): BackendResult<Unit>
}
