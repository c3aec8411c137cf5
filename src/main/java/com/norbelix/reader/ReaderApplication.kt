/*
 * Hilt injects the fields during super.onCreate(). WorkManager then reads
 * workManagerConfiguration, which makes workers through the injected Hilt worker factory.
 */
package com.norbelix.reader

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.norbelix.reader.util.TtsManager
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
class ReaderApplication : Hilt_ReaderApplication(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var ttsManager: TtsManager

    /**
     * A new Configuration is built on each read. workerFactory must already be injected, or the
     * lateinit access throws.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    override fun onCreate() {
        super.onCreate()
        // Hilt 会自动完成依赖注入，ttsManager 已由 Hilt 初始化
        // 启动时访问一次，确保注入已完成
        ttsManager
    }
}
