package com.norbelix.reader.ui.screens.postdetail

import android.net.Uri
import android.util.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 上传评论图片到OSS
 * 先获取预签名上传URL，然后逐张上传图片
 *
 * @return 上传成功的 objectKey 列表
 */
internal suspend fun PostDetailViewModel.uploadCommentImagesToOss(
    imageUris: List<Uri>,
    userId: Long
): List<String> {
    // An empty list returns early, so no backend request is made.
    if (imageUris.isEmpty()) return emptyList()

    return try {
        // 1. 获取预签名上传URL
        val backendResult = userApi.getCommentUploadUrls(userId, imageUris.size)
        // A failed call or an empty URL list uploads nothing and returns an empty list.
        if (!backendResult.isOk || backendResult.data.isNullOrEmpty()) {
            Log.e("PostDetailViewModel", "获取评论图片预签名URL失败")
            return emptyList()
        }

        val uploadUrls = backendResult.data!!
        val objectKeys = mutableListOf<String>()

        // 2. 逐张上传
        imageUris.forEachIndexed { index, uri ->
            if (index >= uploadUrls.size) return@forEachIndexed

            // URLs pair with images by index; images beyond the URL count are skipped.
            val urlItem = uploadUrls[index]
            val objectKey = urlItem.objectKey
            val uploadUrl = urlItem.uploadUrl

            try {
                val inputStream = context.contentResolver.openInputStream(uri)
                val bytes = inputStream?.readBytes()
                inputStream?.close()

                // A null stream skips only this image; the rest still upload.
                if (bytes == null) {
                    Log.w("PostDetailViewModel", "无法读取图片: $uri")
                    return@forEachIndexed
                }

                val mediaType = "image/jpeg".toMediaType()
                val requestBody = bytes.toRequestBody(mediaType)

                val request = Request.Builder()
                    .url(uploadUrl)
                    .put(requestBody)
                    .header("Content-Type", "image/jpeg")
                    .build()

                // execute() blocks the calling thread until the response arrives.
                val response = okHttpClient.newCall(request).execute()
                // Only successful uploads add keys, so the result keeps image order but may be
                // shorter.
                if (response.isSuccessful) {
                    objectKeys.add(objectKey)
                    Log.d("PostDetailViewModel", "图片上传成功: $objectKey")
                } else {
                    Log.w("PostDetailViewModel", "图片上传失败 HTTP ${response.code}: $objectKey")
                }
            } catch (e: Exception) {
                Log.e("PostDetailViewModel", "上传图片异常: ${e.message}", e)
            }
        }

        objectKeys
    } catch (e: Exception) {
        Log.e("PostDetailViewModel", "上传评论图片到OSS失败: ${e.message}", e)
        emptyList()
    }
}
