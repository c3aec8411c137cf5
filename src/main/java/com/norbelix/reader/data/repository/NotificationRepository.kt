package com.norbelix.reader.data.repository

import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import kotlinx.serialization.json.Json

/**
 * 通知仓库：由 ReaderModule.provideNotificationRepository 构建。
 *
 * Nothing reads notifications through it yet; the message center syncs them with
 * [MessageSyncRepository] instead.
 */
class NotificationRepository(
    private val userApi: UserApi,
    private val preferencesDataStore: PreferencesDataStore,
    private val json: Json
)
