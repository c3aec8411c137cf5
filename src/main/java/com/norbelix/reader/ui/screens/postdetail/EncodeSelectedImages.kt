package com.norbelix.reader.ui.screens.postdetail

import android.util.Base64
import android.util.Log

internal fun PostDetailViewModel.encodeSelectedImages(currentState: PostDetailUiState): List<String> {
    // Callers must pass a Success state; any other state throws here.
    val state = currentState as PostDetailUiState.Success

    // Images that fail to read are dropped, so the result may be shorter.
    return state.selectedImages.mapNotNull { uri ->
        try {
            val inputStream = context.contentResolver.openInputStream(uri)
            val bytes = inputStream?.readBytes()
            inputStream?.close()
            bytes?.let {
                Base64.encodeToString(it, Base64.NO_WRAP)
            }
        } catch (e: Exception) {
            Log.e("PostDetailViewModel", "图片Base64转换失败", e)
            null
        }
    }
}
