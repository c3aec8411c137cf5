// Stand-in for the sherpa-onnx offline TTS engine (com.k2fsa.sherpa.onnx.OfflineTts), which no
// package registry here serves. It is NOT speech synthesis and loads no model: generate() returns
// a short sine tone per character of the text (pitch from the character code, a pause for
// whitespace), so callers get real PCM samples whose length follows the text.
package com.k2fsa.sherpa.onnx

import kotlin.math.PI
import kotlin.math.sin

class GeneratedAudio(
    val samples: FloatArray,
    val sampleRate: Int,
)

class OfflineTts(
    val config: OfflineTtsConfig,
) {
    fun generate(text: String): GeneratedAudio {
        val perChar = SAMPLE_RATE * 80 / 1000
        val samples = FloatArray(text.length * perChar)
        text.forEachIndexed { i, c ->
            if (c.isWhitespace()) return@forEachIndexed
            val freq = 220.0 + (c.lowercaseChar().code % 32) * 15.0
            for (n in 0 until perChar) {
                // 10 ms fade in and out so the tones do not click.
                val fade = minOf(1.0, n / 160.0, (perChar - n) / 160.0)
                samples[i * perChar + n] = (0.3 * fade * sin(2 * PI * freq * n / SAMPLE_RATE)).toFloat()
            }
        }
        return GeneratedAudio(samples, SAMPLE_RATE)
    }

    fun release() {}

    private companion object {
        const val SAMPLE_RATE = 16000
    }
}
