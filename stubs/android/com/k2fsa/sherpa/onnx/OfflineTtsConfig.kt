// Stand-in for the sherpa-onnx Kotlin API (com.k2fsa.sherpa.onnx, k2-fsa), which no package
// registry here serves. It is NOT the real engine: it holds only the config members that
// util/TtsManager passes, with the same parameter names.
package com.k2fsa.sherpa.onnx

data class OfflineTtsVitsModelConfig(
    val model: String,
    val lexicon: String = "",
    val tokens: String,
    val dataDir: String = "",
)

data class OfflineTtsModelConfig(
    val vits: OfflineTtsVitsModelConfig,
    val numThreads: Int = 1,
    val debug: Boolean = false,
)

data class OfflineTtsConfig(
    val model: OfflineTtsModelConfig,
)
