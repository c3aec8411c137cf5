/*
 * Enqueues CloudBookUploadWorker in WorkManager under two fixed unique names: once as a one-time
 * run and once every PERIODIC_INTERVAL_HOURS hours. Both requests wait for a connected network.
 * schedule is the only entry point, and the KEEP policies let it be called repeatedly without
 * stacking duplicate requests.
 */
package com.norbelix.reader.work

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 云端上传存量补传调度器。
 *
 * **设计要点**：
 * 1. **一次性初次扫描**：入队 OneTime Work，处理历史存量书籍
 * 2. **定期补偿扫描**：每 6 小时入队 Periodic Work，处理持续到达的新书
 * 3. **Unique Work Name**：防重复入队无限排期
 * 4. **约束**：需要网络连接
 *
 * **失败语义**：
 * - CloudBookUploadWorker 返回 `Result.retry()` 时 WorkManager 退避重试
 */
@Singleton
class CloudUploadScheduler @Inject constructor(
    @ApplicationContext private val appContext: Context
) {
    companion object {
        private const val TAG = "CloudUploadScheduler"

        /** 一次性初次扫描，补传存量 */
        private const val ONE_TIME_WORK_NAME = "cloud-book-sync-backfill-initial"

        /** 定期补偿扫描 - 6 小时一次 */
        private const val PERIODIC_WORK_NAME = "cloud-book-sync-backfill-periodic"

        /** Periodic 间隔 6 小时 */
        private const val PERIODIC_INTERVAL_HOURS = 6L
    }

    /**
     * 调度存量补传 Worker。
     *
     * - OneTime：立即入队 + `ExistingWorkPolicy.KEEP` 防重复
     * - Periodic：6 小时入队，`ExistingPeriodicWorkPolicy.KEEP` 保留已入队的 periodic work
     */
    fun schedule() {
        // Both requests share one Constraints object, so neither starts until a network connection
        // exists; without one they stay enqueued instead of failing.
        val workManager = WorkManager.getInstance(appContext)
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // 一次性初次扫描
        val oneTime = OneTimeWorkRequestBuilder<CloudBookUploadWorker>()
            .setConstraints(constraints)
            .build()
        // With KEEP, a call made while an unfinished request of this name exists leaves that
        // request as it is; after it has finished, a later schedule call enqueues a fresh one-time
        // run.
        workManager.enqueueUniqueWork(
            ONE_TIME_WORK_NAME,
            ExistingWorkPolicy.KEEP,
            oneTime
        )

        // 定期补偿扫描（6 小时一次）
        val periodic = PeriodicWorkRequestBuilder<CloudBookUploadWorker>(
            PERIODIC_INTERVAL_HOURS, TimeUnit.HOURS
        )
            .setConstraints(constraints)
            .build()
        // KEEP preserves an already enqueued periodic request and its timing, so calling schedule
        // again does not restart the 6-hour interval; this request is independent of the one-time
        // request, and each can run the worker.
        workManager.enqueueUniquePeriodicWork(
            PERIODIC_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            periodic
        )
        Log.i(TAG, "存量补传已调度：OneTime(KEEP) + Periodic(${PERIODIC_INTERVAL_HOURS}h, KEEP)")
    }
}
