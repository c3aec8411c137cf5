/*
 * Submits user feedback text, first uploading any attached images to presigned URLs and then
 * sending their object keys with the text. submitFeedback drives the flow. uploadImages reads the
 * stored user id, asks the user API for one upload slot per image and runs the uploads in
 * parallel. uploadSingleImage reads each image's bytes through the content resolver and PUTs them
 * to its slot. Every failure is thrown as an Exception carrying a message, so callers must catch
 * it to report the error.
 */
package com.norbelix.reader.data.repository

import android.content.Context
import android.net.Uri
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.FeedbackRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.HttpURLConnection
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class FeedbackRepository @Inject constructor(
    private val userApi: UserApi,
    private val okHttpClient: OkHttpClient,
    private val preferencesDataStore: PreferencesDataStore,
    @ApplicationContext private val appContext: Context
) {

    suspend fun submitFeedback(content: String, imageUris: List<Uri>) {
        // With no images, imageKeys is null rather than an empty list, and no presign call or
        // user-id lookup happens.
        val imageUrls = if (imageUris.isNotEmpty()) {
            uploadImages(imageUris)
        } else {
            null
        }

        val request = FeedbackRequest(content = content, imageKeys = imageUrls)
        val result = userApi.submitFeedback(request)
        // Success is judged by the code in the response body, not the transport; anything but 200
        // throws the server message or a fixed fallback.
        if (result.code != HttpURLConnection.HTTP_OK) {
            throw Exception(result.message ?: "反馈提交失败")
        }
    }

    private suspend fun uploadImages(imageUris: List<Uri>): List<String> {
        return withContext(Dispatchers.IO) {
            val rawUserId = preferencesDataStore.userId.first()
                ?: throw Exception("用户未登录")
            val userId = rawUserId.toLongOrNull()
                ?: throw Exception("用户ID无效")

            // Asks for exactly imageUris.size slots; they are paired with the URIs by index below.
            val presignResult = userApi.getFeedbackUploadUrls(userId, imageUris.size)
            val uploadUrlItems = presignResult.data
            if (!presignResult.isSuccess || uploadUrlItems.isNullOrEmpty()) {
                throw Exception("获取上传链接失败，请重试")
            }

            // If any upload throws, coroutineScope cancels the other uploads and rethrows.
            // awaitAll keeps imageUris order, so keys line up with the images; e.g. 3 URIs but 2
            // returned slots makes the third task throw.
            coroutineScope {
                imageUris.mapIndexed { index, uri ->
                    async(Dispatchers.IO) {
                        val item = uploadUrlItems.getOrNull(index)
                            ?: throw Exception("上传项不匹配")
                        uploadSingleImage(uri, item.uploadUrl, item.objectKey)
                    }
                }.awaitAll()
            }
        }
    }

    private suspend fun uploadSingleImage(uri: Uri, uploadUrl: String, objectKey: String): String {
        return withContext(Dispatchers.IO) {
            val bytes = resolveUriToBytes(uri)
            // Body and header both declare image/jpeg whatever the file's real format.
            val body = bytes.toRequestBody("image/jpeg".toMediaType())
            val request = Request.Builder()
                .url(uploadUrl)
                .put(body)
                .header("Content-Type", "image/jpeg")
                .build()

            // execute() blocks, which is why this runs on Dispatchers.IO; use closes the response
            // on both paths.
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw Exception("图片上传失败: ${response.code}")
                }
            }
            // Returns the presigned object key, not the URL, so submitFeedback's imageUrls
            // actually holds keys.
            objectKey
        }
    }

    private fun resolveUriToBytes(uri: Uri): ByteArray {
        // Reads the whole image into memory; a null stream from the resolver becomes an exception.
        return appContext.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw Exception("无法读取图片")
    }
}
