/*
 * Declares the content endpoints, each keyed by a content hash. They upload the original file, its
 * metadata, per-chapter JSON and a cover, and they read back the cloud table of contents, chapter
 * bodies and string results for the source and cover. The multipart uploads send every text field
 * as its own RequestBody part. The same contentHash sent with an upload is the path key the read
 * endpoints use later.
 */
package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.BackendResult
import com.norbelix.reader.data.model.ChapterUploadResponse
import com.norbelix.reader.data.model.ContentTocResponse
import com.norbelix.reader.data.model.UploadMetaRequest
import com.norbelix.reader.data.model.UploadMetaResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/** 内容相关 API */
interface ContentApi {

    // ─── 上传接口 ──────────────────────────────────────────────────

    @Multipart
    @POST("/api/content/upload")
    suspend fun uploadOriginal(
        @Part file: MultipartBody.Part,
        @Part("contentHash") contentHash: RequestBody,
        @Part("ext") ext: RequestBody
    ): BackendResult<String>

    /**
     * Unlike the other uploads, this one sends a JSON body rather than multipart parts.
     */
    @POST("/api/content/upload-meta")
    suspend fun uploadMeta(
        @Body request: UploadMetaRequest
    ): BackendResult<UploadMetaResponse>

    /**
     * All eleven fields are RequestBody parts. The caller must turn numbers and flags such as
     * chapterIndex, totalChapters, fileSize and isFinal into text bodies. Book-level fields like
     * title, author and coverOssKey go out again with every chapter upload.
     */
    @Multipart
    @POST("/api/content/chapters")
    suspend fun uploadChapterJson(
        @Part("contentHash") contentHash: RequestBody,
        @Part("jsonHash") jsonHash: RequestBody,
        @Part("chapterIndex") chapterIndex: RequestBody,
        @Part("contentJson") contentJson: RequestBody,
        @Part("isFinal") isFinal: RequestBody,
        @Part("sourceFormat") sourceFormat: RequestBody,
        @Part("title") title: RequestBody,
        @Part("author") author: RequestBody,
        @Part("totalChapters") totalChapters: RequestBody,
        @Part("fileSize") fileSize: RequestBody,
        @Part("coverOssKey") coverOssKey: RequestBody
    ): BackendResult<ChapterUploadResponse>

    // ─── 云端读取接口 ──────────────────────────────────────────────

    @GET("/api/content/{contentHash}/toc")
    suspend fun getCloudBookToc(
        @Path("contentHash") contentHash: String
    ): BackendResult<ContentTocResponse>

    /**
     * The return type is a plain ResponseBody, so the caller has to parse it and close it. A
     * non-2xx status is thrown as an HttpException.
     */
    @GET("/api/content/{contentHash}/chapters/{chapterIndex}")
    suspend fun getChapterContent(
        @Path("contentHash") contentHash: String,
        @Path("chapterIndex") chapterIndex: Int
    ): ResponseBody  // 原始响应体，由调用处解析

    /**
     * The String inside the BackendResult is passed through without change, and the caller decides
     * how to use it.
     */
    @GET("/api/content/{contentHash}/source")
    suspend fun getSourceUrl(
        @Path("contentHash") contentHash: String
    ): BackendResult<String>

    /**
     * Like the source call, this returns a BackendResult-wrapped String for the given content
     * hash.
     */
    @GET("/api/content/{contentHash}/cover")
    suspend fun getCoverUrl(
        @Path("contentHash") contentHash: String
    ): BackendResult<String>

    // ─── 封面上传 ──────────────────────────────────────────────────

    @Multipart
    @POST("/api/content/cover")
    suspend fun uploadCover(
        @Part file: MultipartBody.Part,
        @Part("contentHash") contentHash: RequestBody
    ): BackendResult<String>
}
