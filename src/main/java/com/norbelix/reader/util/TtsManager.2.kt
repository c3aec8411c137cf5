package com.norbelix.reader.util

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import dagger.hilt.android.EntryPointAccessors

private const val TAG = "TtsManager"

// Piper VITS 模型目录名
private const val MODEL_FOLDER = "vits-piper-en_US-amy-low"

/** 供 Composable 非 Hilt 场景调用，从应用级 EntryPoint 获取 TtsManager */
@Composable
fun localTtsManager(): TtsManager {
    val context = LocalContext.current
    // remember has no keys, so the EntryPoint lookup runs once per call site and recompositions
    // reuse the same TtsManager.
    return remember {
        EntryPointAccessors.fromApplication(
            context.applicationContext as Application,
            TtsManagerEntryPoint::class.java
        ).ttsManager()
    }
}
