package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.BackendResult
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Backend PDF-reflow endpoints.
 */
interface PdfReflowApi {

    /* ---------- Book metadata ---------- */

    @GET("/api/pdf-reflow/book/{bookId}/meta")
    suspend fun bookMeta(@Path("bookId") bookId: Long): BackendResult<PdfReflowBookMetaDto>

    /* ---------- Chapter index ---------- */

    @GET("/api/pdf-reflow/book/{bookId}/chapters")
    suspend fun getChapters(@Path("bookId") bookId: Long): BackendResult<PdfReflowChapterListDto>

    /* ---------- Chapter content ---------- */

    @GET("/api/pdf-reflow/book/{bookId}/chapters/{idx}")
    suspend fun getChapter(
        @Path("bookId") bookId: Long,
        @Path("idx") idx: Int,
    ): BackendResult<PdfReflowChapterContentDto>

    /* ---------- Image URL refresh ---------- */

    @GET("/api/pdf-reflow/book/{bookId}/images/{imageId}/url")
    suspend fun getImageUrl(
        @Path("bookId") bookId: Long,
        @Path("imageId") imageId: String,
    ): BackendResult<PdfReflowImageUrlDto>

    /* ---------- Delete ---------- */

    @DELETE("/api/pdf-reflow/book/{bookId}")
    suspend fun deleteBook(@Path("bookId") bookId: Long): BackendResult<Unit>
}
