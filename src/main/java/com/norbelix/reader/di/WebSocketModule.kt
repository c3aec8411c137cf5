/*
 * Hilt module for the singleton graph that turns the build's HTTP base URL into a WebSocket URL
 * and builds one WebSocketClient from it. The client gets the URL, a no-op callback and two
 * callbacks that start and stop polling on MessageSyncRepository.
 */
package com.norbelix.reader.di

import com.norbelix.reader.BuildConfig
import com.norbelix.reader.data.repository.MessageSyncRepository
import com.norbelix.reader.network.WebSocketClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object WebSocketModule {
    @Provides
    @Singleton
    fun provideWsBaseUrl(): String {
        // http(s) 基础地址转换为对应的 ws(s) 地址
        val baseUrl = BuildConfig.REMOTE_BASE_URL.trimEnd('/')
        // An https prefix becomes wss and http becomes ws, keeping the rest of the URL after
        // trailing slashes were trimmed; a base with neither prefix is returned as is.
        return when {
            baseUrl.startsWith("https://") -> "wss://" + baseUrl.removePrefix("https://")
            baseUrl.startsWith("http://") -> "ws://" + baseUrl.removePrefix("http://")
            else -> baseUrl
        }
    }

    @Provides
    @Singleton
    fun provideWebSocketClient(
        okHttpClient: OkHttpClient,
        json: Json,
        messageSyncRepository: MessageSyncRepository,
        wsBaseUrl: String
    ): WebSocketClient {
        // Arguments are positional, so their order must match the WebSocketClient constructor.
        return WebSocketClient(
            okHttpClient,
            json,
            { wsBaseUrl },
            { Unit },
            { messageSyncRepository.startPolling() },
            { messageSyncRepository.stopPolling() }
        )
    }
}
