/*
 * Plays a single audio clip at a time, from a URL, from bytes written to a cache file, or from a
 * word's pronunciation fetched over HTTP. Each play path calls release() first, tearing down the
 * previous MediaPlayer and temp file, unless play() gets the URL already sounding. The isPlaying
 * flow goes true before async preparation and false on completion, error, stop or release. The
 * completion callback sits in a shared field, so the latest call decides what runs.
 * downloadAndPlay fetches bytes on the IO dispatcher and hands them to playWithBytes on the main
 * thread.
 */
package com.norbelix.reader.util

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient
import okhttp3.Request

private const val TAG = "AudioPlayer"

@Singleton
class AudioPlayer @Inject constructor(
    @ApplicationContext private val context: Context,
    private val okHttpClient: OkHttpClient
) {

    private var mediaPlayer: MediaPlayer? = null
    private var currentUrl: String? = null
    private var tempAudioFile: File? = null

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying
    private var onCompleteCallback: (() -> Unit)? = null

    fun play(audioUrl: String, onComplete: () -> Unit = {}) {
        onCompleteCallback = onComplete

        // The callback was already replaced above, so a repeated call for the playing URL keeps
        // playback going but changes which onComplete fires when it ends.
        if (currentUrl == audioUrl && mediaPlayer?.isPlaying == true) return

        release()
        // Set before prepareAsync because the prepared listener starts playback only while this is
        // still true; a stop() or release() during preparation clears it and the player stays
        // silent.
        _isPlaying.value = true
        currentUrl = audioUrl

        try {
            val mp = MediaPlayer()
            mediaPlayer = mp
            mp.setDataSource(audioUrl)
            mp.setOnPreparedListener { if (_isPlaying.value) mp.start() }
            mp.setOnCompletionListener {
                _isPlaying.value = false
                // Reads the field rather than the onComplete parameter, so a later same-URL play()
                // call decides which callback runs.
                onCompleteCallback?.invoke()
            }
            mp.setOnErrorListener { _, what, extra ->
                Log.e(TAG, "MediaPlayer error: what=$what, extra=$extra")
                _isPlaying.value = false
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and onComplete is not invoked on failure.
                true
            }
            mp.prepareAsync()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to play audio: $audioUrl", e)
            // Drops the half-built player so the next call starts from a null mediaPlayer.
            release()
            _isPlaying.value = false
        }
    }

    fun playWithBytes(audioBytes: ByteArray, onComplete: () -> Unit = {}) {
        // Also deletes the temp file left by an earlier byte playback.
        release()
        _isPlaying.value = true
        onCompleteCallback = onComplete

        try {
            // The timestamp keeps each call from overwriting a file that an earlier player may
            // still be reading. The file is deleted on completion, error or release.
            val tempFile = File(context.cacheDir, "temp_audio_" + System.currentTimeMillis() + ".wav")
            tempAudioFile = tempFile
            FileOutputStream(tempFile).use { fos ->
                fos.write(audioBytes)
            }

            val mp = MediaPlayer()
            mediaPlayer = mp
            mp.setDataSource(context, Uri.fromFile(tempFile))
            mp.setOnPreparedListener { if (_isPlaying.value) mp.start() }
            mp.setOnCompletionListener {
                _isPlaying.value = false
                onCompleteCallback?.invoke()
                tempFile.delete()
            }
            mp.setOnErrorListener { _, what, extra ->
                Log.e(TAG, "MediaPlayer error: what=$what, extra=$extra")
                _isPlaying.value = false
                tempFile.delete()
                true
            }
            mp.prepareAsync()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to play audio bytes", e)
            release()
            _isPlaying.value = false
        }
    }

    /**
     * The blocking download runs on the IO dispatcher, and playback is then set up on the main thread.
     */
    suspend fun downloadAndPlay(word: String, accent: String, baseUrl: String, onComplete: () -> Unit = {}) = withContext(Dispatchers.IO) {
        // Uri.encode keeps the word in one path segment, e.g. "ice cream" becomes
        // ".../dictionary/audio/ice%20cream?accent=uk"; accent is inserted unencoded.
        val url = "$baseUrl/dictionary/audio/${Uri.encode(word)}?accent=$accent"
        try {
            val request = Request.Builder().url(url).build()
            val response = okHttpClient.newCall(request).execute()
            if (response.isSuccessful) {
                // A null body skips playback without touching isPlaying.
                val bytes = response.body?.bytes()
                if (bytes != null) {
                    // This suspends until playWithBytes has set up the player on the main thread;
                    // the response is closed only afterwards.
                    withContext(Dispatchers.Main) { playWithBytes(bytes, onComplete) }
                }
            } else {
                Log.e(TAG, "Failed to download audio: ${response.code}")
                _isPlaying.value = false
            }
            response.close()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to download audio for word: $word", e)
            _isPlaying.value = false
        }
    }

    /**
     * Keeps the MediaPlayer instance and any temp file until release() or the next play call.
     */
    fun stop() {
        mediaPlayer?.let {
            if (it.isPlaying) it.stop()
        }
        _isPlaying.value = false
        currentUrl = null
    }

    fun release() {
        mediaPlayer?.apply {
            try {
                // Exceptions from a player in an illegal state are logged and swallowed, so the
                // field resets and file deletion below still run.
                if (isPlaying) stop()
                release()
            } catch (e: Exception) {
                Log.e(TAG, "Error releasing MediaPlayer", e)
            }
        }
        mediaPlayer = null
        currentUrl = null
        _isPlaying.value = false
        tempAudioFile?.delete()
        tempAudioFile = null
    }

}
