/*
 * Declares dictionary lookups by exact word, prefix and fuzzy term, plus a pronunciation audio
 * download. These paths sit under /dictionary rather than /api.
 */
package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.BackendResult
import com.norbelix.reader.data.model.EcdictWordResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/** 字典相关 API */
interface DictionaryApi {

    // ─── 词典查询 ──────────────────────────────────────────────────

    @GET("/dictionary/lookup")
    suspend fun lookupWord(@Query("word") word: String): BackendResult<EcdictWordResponse>

    /**
     * Retrofit leaves out query parameters that are null, so prefix and translation can each be
     * omitted. limit and offset page the results: offset 20 with limit 20 asks for the second
     * page.
     */
    @GET("/dictionary/search")
    suspend fun searchPrefix(
        @Query("prefix") prefix: String?,
        @Query("translation") translation: String? = null,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): BackendResult<List<EcdictWordResponse>>

    /**
     * The term is sent as a single query value, and the matches come back as a wrapped list.
     */
    @GET("/dictionary/fuzzy")
    suspend fun searchFuzzy(@Query("term") term: String): BackendResult<List<EcdictWordResponse>>

    // ─── 发音音频 ──────────────────────────────────────────────────

    @GET("/dictionary/audio/{word}")
    @Streaming
    suspend fun getWordAudio(
        @Path("word") word: String,
        @Query("accent") accent: String = "us"
    ): Response<ResponseBody>
}
