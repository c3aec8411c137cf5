/*
 * Declares the Retrofit endpoints of the PDF backend: an upload, a status lookup by string task
 * id, and metadata, page, search and delete calls keyed by a numeric book id. Each call is a
 * suspend function returning its DTO wrapped in BackendResult, so it must run inside a coroutine.
 */
package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.BackendResult
import okhttp3.MultipartBody
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface PdfApi {

    /**
     * The file goes as a multipart part, while title rides in the query string and is left out
     * when null.
     */
    @Multipart
    @POST("/api/pdf/upload")
    suspend fun upload(
        @Part file: MultipartBody.Part,
        @Query("title") title: String? = null,
    ): BackendResult<PdfUploadResponseDto>

    @GET("/api/pdf/task/{taskId}")
    suspend fun taskStatus(@Path("taskId") taskId: String): BackendResult<PdfTaskStatusDto>

    @GET("/api/pdf/book/{bookId}")
    suspend fun bookMetadata(@Path("bookId") bookId: Long): BackendResult<PdfBookMetadataDto>

    /**
     * Null from or to bounds are left out of the URL.
     */
    @GET("/api/pdf/book/{bookId}/pages")
    suspend fun pages(
        @Path("bookId") bookId: Long,
        @Query("from") from: Int? = null,
        @Query("to") to: Int? = null,
    ): BackendResult<List<PdfPageDto>>

    /**
     * q is always sent, even when empty.
     */
    @GET("/api/pdf/book/{bookId}/search")
    suspend fun search(
        @Path("bookId") bookId: Long,
        @Query("q") q: String,
        @Query("from") from: Int? = null,
        @Query("to") to: Int? = null,
    ): BackendResult<List<PdfSearchHitDto>>

    @DELETE("/api/pdf/book/{bookId}")
    suspend fun deleteBook(@Path("bookId") bookId: Long): BackendResult<Unit>
}
