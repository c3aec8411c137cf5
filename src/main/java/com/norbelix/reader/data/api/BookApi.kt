/*
 * Declares the Retrofit suspend endpoints for books: search and listing, per-book details, view
 * counting, file and cover download, chapter table of contents and content, and two sync calls.
 * Most calls return a BackendResult wrapper. File and cover downloads return the raw Response, so
 * the caller checks the status and reads the body. The chapter calls return bare types. Paths
 * start with "/", so Retrofit resolves them from the host root and drops any path in the base URL.
 */
package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.ApiResponse
import com.norbelix.reader.data.model.BackendResult
import com.norbelix.reader.data.model.Book2
import com.norbelix.reader.data.model.BookSyncRequest
import com.norbelix.reader.data.model.BookSyncResponse
import com.norbelix.reader.data.model.ChapterTocDto
import kotlinx.serialization.json.JsonObject
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/** 书籍相关 API */
interface BookApi {

    // ─── 书籍详情 ──────────────────────────────────────────────────

    @GET("/api/books2/search")
    suspend fun searchBooks(@Query("keyword") keyword: String): BackendResult<List<Book2>>

    /**
     * The id value is put into the {id} path segment.
     */
    @GET("/api/books2/{id}")
    suspend fun getBookById(@Path("id") id: Long): BackendResult<Book2>

    @GET("/api/books2/category/{categoryCode}")
    suspend fun getBooksByCategory(@Path("categoryCode") categoryCode: String): BackendResult<List<Book2>>

    /**
     * If the caller gives no limit, the request sends limit=200.
     */
    @GET("/api/books2/popular")
    suspend fun getPopularBooks(@Query("limit") limit: Int = 200): BackendResult<List<Book2>>

    @GET("/api/books2/recent")
    suspend fun getRecentBooks(@Query("limit") limit: Int = 20): BackendResult<List<Book2>>

    @GET("/api/books2")
    suspend fun getBooks(): BackendResult<List<Book2>>

    @POST("/api/books2/{id}/view")
    suspend fun incrementViewCount(@Path("id") id: Long): BackendResult<Unit>

    @GET("/api/books2/{id}/file")
    @Streaming
    suspend fun getBook2File(@Path("id") id: Long): Response<ResponseBody>

    @GET("/api/books2/{id}/cover")
    suspend fun getBookCover(@Path("id") id: Long): Response<ResponseBody>

    /**
     * The list is not wrapped in BackendResult, so a non-2xx reply is thrown as an HttpException
     * rather than returned.
     */
    @GET("/api/books2/{bookId}/chapters")
    suspend fun getBookChapters(@Path("bookId") bookId: Long): List<ChapterTocDto>

    /**
     * bookId is a Long but chapterId is an Int. The body is parsed into a kotlinx.serialization
     * JsonObject, so the caller reads fields by key.
     */
    @GET("/api/books2/{bookId}/chapters/{chapterId}/content")
    suspend fun getChapterContent(
        @Path("bookId") bookId: Long,
        @Path("chapterId") chapterId: Int
    ): JsonObject

    /**
     * This path sits at the root rather than under /api/books2, and it returns ApiResponse instead
     * of BackendResult.
     */
    @POST("/sync")
    suspend fun syncBooks(): ApiResponse<Unit>

    // ─── 增量同步 ──────────────────────────────────────────────────

    @POST("/api/books2/sync")
    suspend fun syncBooksIncremental(
        @Body request: BookSyncRequest
    ): BackendResult<BookSyncResponse>

}
