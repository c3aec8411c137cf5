/*
 * Retrofit suspend endpoints that post a string map as the body. The dictionary lookup returns
 * WordDetail wrapped in ApiResponse; the other returns a bare AiResponse.
 */
package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.ApiResponse
import com.norbelix.reader.data.model.WordDetail
import retrofit2.http.Body
import retrofit2.http.POST

interface AiApi {
    @POST("/ai/dict")
    suspend fun queryDict(@Body request: Map<String, String>): ApiResponse<WordDetail>

    @POST("/ai/ollama")
    suspend fun queryOllama(@Body request: Map<String, String>): AiResponse
}
