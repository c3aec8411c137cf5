package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.BackendResult
import com.norbelix.reader.data.model.MessageReadRequest
import com.norbelix.reader.data.model.MessageSyncResponse
import com.norbelix.reader.data.model.WsTokenResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 消息中心增量同步 API：增量同步 + 已读上报 + WS token。
 */
interface MessageSyncApi {

    /**
     * 拉取 sinceSeq 之后的消息。
     *
     * @param userId 当前登录用户 id
     * @param sinceSeq 客户端本地已同步到的最大序号
     * @param scope 消息范围，默认 `all`
     * @param limit 单批上限，默认 50
     */
    @GET("api/messages/sync")
    suspend fun sync(
        @Query("userId") userId: Long,
        @Query("since_seq") sinceSeq: Long,
        @Query("scope") scope: String = "all",
        @Query("limit") limit: Int = 50
    ): BackendResult<MessageSyncResponse>

    /** 批量已读上报。 */
    @POST("api/messages/read")
    suspend fun read(
        @Query("userId") userId: Long,
        @Body body: MessageReadRequest
    ): BackendResult<Boolean>

    /** 获取 WS token。 */
    @GET("api/auth/ws-token")
    suspend fun fetchWsToken(): BackendResult<WsTokenResponse>
}
