package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.PreferencesDataStore
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 远程 feature flag 封装，当前为硬编码默认值。
 */
@Singleton
class RemoteConfig @Inject constructor(
    @Suppress("unused")
    private val preferencesDataStore: PreferencesDataStore,
) {

    /** 划线记录是否同步到服务端 */
    val enableHighlightSync: Boolean get() = true

    /** 阅读时间线是否同步到服务端 */
    val enableTimelineSync: Boolean get() = false

    /** 书架是否使用 Feed 样式 */
    val libraryUseFeedLayout: Boolean get() = true
}
