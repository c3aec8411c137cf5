package com.norbelix.reader.ui.screens.postdetail

import android.net.Uri
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PostDetailViewModel.checkImageSizes(uris: List<Uri>) {
    // Stops at the first image over the limit, so later images go unchecked.
    uris.forEach { uri ->
        try {
            val inputStream = context.contentResolver.openInputStream(uri)
            val size = inputStream?.available() ?: 0
            inputStream?.close()

            // 5MB = 5 * 1024 * 1024
            if (size > 5 * 1024 * 1024) {
                withContext(Dispatchers.Main) {
                    showSnackbar("图片大小不能超过5MB", SnackbarType.ERROR)
                }
                return // 提前返回
            }
        } catch (e: Exception) {
            Log.e("PostDetailViewModel", "图片大小检查失败", e)
        }
    }
}
