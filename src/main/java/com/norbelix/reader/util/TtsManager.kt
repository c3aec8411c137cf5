/*
 * Runs an offline sherpa-onnx VITS voice. On construction a background coroutine copies the
 * bundled model assets into internal storage and builds the engine, then publishes success or
 * failure through flags and flows. speak() waits for that setup to finish and runs one request at
 * a time under a mutex. It synthesizes on the IO dispatcher, converts the float samples to 16-bit
 * PCM and streams them into a fresh AudioTrack, which it releases once playback has drained.
 * stopCurrent() is the shared teardown used by speak() and release(), and localTtsManager()
 * fetches the same singleton for composables outside Hilt injection.
 */
package com.norbelix.reader.util

import android.app.Application
import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.k2fsa.sherpa.onnx.OfflineTts
import com.k2fsa.sherpa.onnx.OfflineTtsConfig
import com.k2fsa.sherpa.onnx.OfflineTtsModelConfig
import com.k2fsa.sherpa.onnx.OfflineTtsVitsModelConfig
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Application-scoped singleton that wraps the sherpa-onnx VITS TTS engine.
 */
@Singleton
class TtsManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private var tts: OfflineTts? = null
    private var audioTrack: AudioTrack? = null
    private var playbackJob: Job? = null
    /**
     * Set only by a failed setup, so it stays false while setup is still running.
     */
    private var initializationFailed = false

    /**
     * The SupervisorJob keeps a failure in one child from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val mutex = Mutex()

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying

    private val _isReady = MutableStateFlow(false)
    val isReady: StateFlow<Boolean> = _isReady

    // Becomes true once initialization has finished, whether it succeeded or failed.
    private val _initDone = MutableStateFlow(false)

    /**
     * Setup starts as soon as the object is built, so callers may reach speak() before the engine
     * exists.
     */
    init {
        // Initialize the TTS engine on a background thread
        scope.launch(Dispatchers.IO) {
            initializeEngine()
        }
    }

    /**
     * Any exception leaves tts null, and the finally block always sets _initDone, so speak() stops
     * waiting in both outcomes.
     */
    private fun initializeEngine() {
        try {
            val modelDir = MODEL_FOLDER
            val modelName = "en_US-amy-low.onnx"
            val lexicon = ""

            // Copy the bundled model assets into internal storage
            copyAssetFolder(context, modelDir)

            // The native engine reads the model from the copied files
            val realModelDir = context.filesDir.absolutePath + "/" + modelDir
            
            // The model, tokens.txt and espeak-ng-data paths all point into the copied directory
            // under filesDir.
            val config = OfflineTtsConfig(
                model = OfflineTtsModelConfig(
                    vits = OfflineTtsVitsModelConfig(
                        model = "$realModelDir/$modelName",
                        lexicon = lexicon,
                        tokens = "$realModelDir/tokens.txt",
                        dataDir = "$realModelDir/espeak-ng-data"
                    ),
                    numThreads = 4,
                    debug = false
                )
            )
            tts = OfflineTts(config = config)
            _isReady.value = true
            Log.d("TtsManager", "TTS engine initialized successfully")
        } catch (e: Exception) {
            Log.e("TtsManager", "Failed to initialize TTS engine", e)
            initializationFailed = true
        } finally {
            _initDone.value = true
        }
    }

    /**
     * Treats a path whose listing is empty as a file and anything else as a folder, recursing into
     * each child. Files already present are left as they are, so later launches skip the copy.
     */
    private fun copyAssetFolder(context: Context, path: String) {
        val assets = context.assets
        val files = assets.list(path) ?: return
        val destDir = File(context.filesDir, path)
        
        if (files.isEmpty()) {
            // It's a file
            val destFile = File(context.filesDir, path)
            if (!destFile.exists()) {
                destFile.parentFile?.mkdirs()
                assets.open(path).use { input ->
                    destFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
            }
        } else {
            // It's a folder
            destDir.mkdirs()
            for (file in files) {
                copyAssetFolder(context, "$path/$file")
            }
        }
    }

    /**
     * Speaks the given word using VITS TTS.
     * Stops any currently playing speech first.
     * This is a suspending function — call from a coroutine scope.
     */
    suspend fun speak(word: String) {
        if (initializationFailed) {
            Log.w("TtsManager", "TTS engine not available, skipping speak()")
            return
        }

        // Wait for engine to be ready
        if (!_isReady.value) {
            // Suspends until setup ends either way; if it failed, tts is null and the block below
            // returns early.
            _initDone.first { it }
        }

        // The lock is held through synthesis and playback, so a second call waits until the first
        // utterance has finished.
        mutex.withLock {
            stopCurrent()

            val engine = tts ?: return

            try {
                // Generate audio on IO dispatcher (heavy ONNX inference)
                val audio = withContext(Dispatchers.IO) {
                    engine.generate(word)
                }

                // Empty output returns before any track is created. Each sample is scaled by 32767
                // and clamped: 0.5 becomes 16383, and 1.2 (39320.4) is clamped to 32767.
                val samples = audio.samples
                if (samples.isEmpty()) return

                // Convert Float [-1, 1] to PCM 16-bit ShortArray
                val pcmShorts = ShortArray(samples.size) { i ->
                    (samples[i] * Short.MAX_VALUE).coerceIn(Short.MIN_VALUE.toFloat(), Short.MAX_VALUE.toFloat()).toInt().toShort()
                }

                val sampleRate = audio.sampleRate
                val bufferSize = AudioTrack.getMinBufferSize(
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
                )

                // A new stream-mode mono track is built for every utterance, at the sample rate
                // the engine reports.
                val track = AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM
                )

                // Kept in the field so stopCurrent() can stop and release it later.
                audioTrack = track
                _isPlaying.value = true
                track.play()

                // Write audio data on IO dispatcher
                withContext(Dispatchers.IO) {
                    var offset = 0
                    while (offset < pcmShorts.size) {
                        yield() // Cooperate with cancellation
                        val chunkSize = minOf(bufferSize, pcmShorts.size - offset)
                        // A write that returns zero or a negative code ends the loop, and offset
                        // keeps only the shorts actually accepted.
                        val written = track.write(pcmShorts, offset, chunkSize)
                        if (written <= 0) break
                        offset += written
                    }
                    // Let the buffered audio finish playing before the track is released.
                    while (track.playState == AudioTrack.PLAYSTATE_PLAYING && track.playbackHeadPosition < offset) {
                        delay(10)
                    }
                }

                // Normal completion releases the track and clears isPlaying.
                stopCurrent()
            } catch (_: CancellationException) {
                // On cancellation the track is stopped and released before the lock is let go.
                stopCurrent()
            } catch (e: Exception) {
                // Other errors are logged and isPlaying is cleared.
                Log.e("TtsManager", "Error during speak: $word", e)
                _isPlaying.value = false
            }
        }
    }

    /**
     * stop() is called only when the track is initialized and not already stopped, and cleanup
     * errors are ignored. The field and the isPlaying flag are cleared in every case.
     */
    private fun stopCurrent() {
        playbackJob?.cancel()
        playbackJob = null
        audioTrack?.let {
            try {
                if (it.state == AudioTrack.STATE_INITIALIZED && it.playState != AudioTrack.PLAYSTATE_STOPPED) {
                    it.stop()
                }
                it.release()
            } catch (_: Exception) {
                // Ignore cleanup errors
            }
        }
        audioTrack = null
        _isPlaying.value = false
    }

    /**
     * Release all resources. Call when the singleton is being destroyed.
     */
    fun release() {
        stopCurrent()
        // With tts cleared, any later speak() returns without playing once setup is done.
        tts?.release()
        tts = null
    }
}

private const val TAG = "TtsManager"

// Piper VITS 模型目录名
private const val MODEL_FOLDER = "vits-piper-en_US-amy-low"

/** 供 Composable 非 Hilt 场景调用，从应用级 EntryPoint 获取 TtsManager */
@Composable
fun localTtsManager(): TtsManager {
    val context = LocalContext.current
    // remember caches the lookup across recompositions, and the entry point hands back the
    // application-wide singleton.
    return remember {
        EntryPointAccessors.fromApplication(
            context.applicationContext as Application,
            TtsManagerEntryPoint::class.java
        ).ttsManager()
    }
}
