/*
 * Streams AI sentence analysis and translation from a remote server-sent-events endpoint as flows
 * of text chunks. Each stream method builds a GET request, runs it on the IO dispatcher with a
 * long-read-timeout client, and parses the body line by line into events. Data events are emitted
 * after JSON-string unescaping, an error event closes the flow with an AiStreamError, and a done
 * marker ends the flow normally. The response is closed in every path that reaches the parse loop.
 */
package com.norbelix.reader.data.repository

import com.norbelix.reader.BuildConfig
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.AiStreamError
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * One instance is shared, so both streams derive their clients from the same injected
 * OkHttpClient.
 */
@Singleton
class AiStreamingRepository @Inject constructor(
    private val preferencesDataStore: PreferencesDataStore,
    private val sharedOkHttpClient: OkHttpClient
) {

    /**
     * A builder from the shared client keeps its connection pool and interceptors. The 180-second
     * read timeout lets the server pause that long between chunks before the read fails.
     */
    private fun newSseClient(): OkHttpClient =
        sharedOkHttpClient.newBuilder()
            .readTimeout(180, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .build()

    /** 将 JSON 字符串解码为原始文本（去掉外层引号，还原 \n \t \r \" \\ 等转义） */
    private fun decodeJsonString(json: String): String {
        // Text shorter than two characters or not wrapped in double quotes is returned unchanged.
        // For example, a bare token stays as it is, while "\"a\\nb\"" becomes a, newline, b.
        if (json.length < 2 || !json.startsWith("\"") || !json.endsWith("\"")) return json
        val inner = json.substring(1, json.length - 1)
        return inner
            .replace("\\n", "\n")
            .replace("\\t", "\t")
            .replace("\\r", "\r")
            .replace("\\\"", "\"")
            .replace("\\\\", "\\")
    }

    /**
     * Emits one string per completed data event. The flow completes on a done marker or at end of
     * body, and fails on HTTP errors, error events or any exception.
     */
    fun streamAnalysis(sentence: String, model: String = "", skipCache: Boolean = false): Flow<String> = callbackFlow {
        withContext(Dispatchers.IO) {
            try {
                // Both values are form-encoded, so spaces become '+'. An empty model is sent as an
                // empty parameter.
                val encoded = URLEncoder.encode(sentence, "UTF-8")
                val encodedModel = URLEncoder.encode(model, "UTF-8")
                val skipCacheParam = if (skipCache) "1" else "0"
                val request = Request.Builder()
                    .url("${BuildConfig.REMOTE_BASE_URL}ai/analysis/stream?sentence=$encoded&model=$encodedModel&skipCache=$skipCacheParam")
                    .header("Accept", "text/event-stream")
                    .header("Accept-Encoding", "identity")
                    .header("X-Accel-Buffering", "no")
                    .build()

                // execute() blocks until headers arrive, which is why the whole body runs inside
                // Dispatchers.IO.
                val response = newSseClient().newCall(request).execute()

                if (!response.isSuccessful) {
                    // The error body is read into the exception message so the collector sees the
                    // server's reason along with the status code.
                    close(IllegalStateException("HTTP ${response.code}: ${response.body?.string()}"))
                    return@withContext
                }

                val reader = response.body?.byteStream()?.bufferedReader()
                if (reader == null) {
                    close(IllegalStateException("Empty response body"))
                    return@withContext
                }

                try {
                    reader.use { r ->
                        var line: String?
                        var currentEvent = ""
                        // SSE fields accumulate here until a blank line ends the event. hasData
                        // tells an event with an empty data line apart from one with no data at
                        // all.
                        val dataBuilder = StringBuilder()
                        var hasData = false

                        while (r.readLine().also { line = it } != null) {
                            if (line == null) break

                            when {
                                // A blank line dispatches the buffered event, and the state is
                                // then reset for the next one.
                                line.isEmpty() -> {
                                    val eventData = dataBuilder.toString()
                                    if (hasData) {
                                        // The end sentinel is accepted both bare and as a quoted
                                        // JSON string. Leaving use here still runs the finally
                                        // block and the normal close().
                                        if (eventData == "[DONE]" || eventData == "\"[DONE]\"") {
                                            return@use
                                        }
                                        // The event name set by an earlier "event:" line decides
                                        // whether this payload is treated as an error instead of
                                        // content.
                                        if (currentEvent == "error") {
                                            val msg = AiStreamError.fromPayload(decodeJsonString(eventData))
                                            close(msg)
                                            // Returning out of withContext skips the normal
                                            // close(), so the flow ends only with the error
                                            // already passed to close.
                                            return@withContext
                                        }
                                        val decoded = decodeJsonString(eventData)
                                        // Waits while the channel is full, so no chunk is dropped.
                                        send(decoded)
                                    }
                                    dataBuilder.clear()
                                    hasData = false
                                    currentEvent = ""
                                }
                                line.startsWith("event:") -> {
                                    // substring(6) drops "event:" and trim removes surrounding
                                    // spaces. A "done" event ends the stream at once, without
                                    // waiting for a blank line.
                                    currentEvent = line.substring(6).trim()
                                    if (currentEvent == "done") {
                                        return@use
                                    }
                                }
                                // Lines that match no branch, such as ":" comment lines or
                                // id/retry fields, are ignored.
                                line.startsWith("data:") -> {
                                    // Everything after "data:" is kept verbatim. Two lines
                                    // "data:x" and "data:y" give the payload "x\ny".
                                    val data = line.substring(5)
                                    if (hasData) dataBuilder.append("\n")
                                    dataBuilder.append(data)
                                    hasData = true
                                }
                            }
                        }
                    }
                } finally {
                    // Runs on normal end, sentinel, error event and exception alike, which
                    // releases the connection.
                    response.close()
                }

                // Reached at end of body or after a done marker. A pending event with no trailing
                // blank line is never emitted.
                close()
            } catch (e: Exception) {
                // Any failure, including timeouts and I/O errors while reading, is passed to close
                // as the flow's failure.
                close(e)
            }
        }
    }

    /**
     * Uses the same request headers, event parsing and termination rules as streamAnalysis, but
     * against the translate endpoint.
     */
    fun streamTranslation(sentence: String, model: String = "", skipCache: Boolean = false): Flow<String> = callbackFlow {
        withContext(Dispatchers.IO) {
            try {
                val encoded = URLEncoder.encode(sentence, "UTF-8")
                val encodedModel = URLEncoder.encode(model, "UTF-8")
                val skipCacheParam = if (skipCache) "1" else "0"
                val request = Request.Builder()
                    .url("${BuildConfig.REMOTE_BASE_URL}ai/translate/stream?sentence=$encoded&model=$encodedModel&skipCache=$skipCacheParam")
                    .header("Accept", "text/event-stream")
                    .header("Accept-Encoding", "identity")
                    .header("X-Accel-Buffering", "no")
                    .build()

                val response = newSseClient().newCall(request).execute()

                if (!response.isSuccessful) {
                    close(IllegalStateException("HTTP ${response.code}: ${response.body?.string()}"))
                    return@withContext
                }

                val reader = response.body?.byteStream()?.bufferedReader()
                if (reader == null) {
                    close(IllegalStateException("Empty response body"))
                    return@withContext
                }

                try {
                    reader.use { r ->
                        var line: String?
                        var currentEvent = ""
                        val dataBuilder = StringBuilder()
                        var hasData = false

                        while (r.readLine().also { line = it } != null) {
                            if (line == null) break

                            when {
                                line.isEmpty() -> {
                                    val eventData = dataBuilder.toString()
                                    if (hasData) {
                                        if (eventData == "[DONE]" || eventData == "\"[DONE]\"") {
                                            return@use
                                        }
                                        if (currentEvent == "error") {
                                            val msg = AiStreamError.fromPayload(decodeJsonString(eventData))
                                            close(msg)
                                            return@withContext
                                        }
                                        val decoded = decodeJsonString(eventData)
                                        // Suspends while the channel buffer is full, so chunks are
                                        // delivered in order at the collector's pace.
                                        send(decoded)
                                    }
                                    dataBuilder.clear()
                                    hasData = false
                                    currentEvent = ""
                                }
                                line.startsWith("event:") -> {
                                    currentEvent = line.substring(6).trim()
                                    if (currentEvent == "done") {
                                        return@use
                                    }
                                }
                                line.startsWith("data:") -> {
                                    val data = line.substring(5)
                                    if (hasData) dataBuilder.append("\n")
                                    dataBuilder.append(data)
                                    hasData = true
                                }
                            }
                        }
                    }
                } finally {
                    response.close()
                }

                close()
            } catch (e: Exception) {
                close(e)
            }
        }
    }
}
