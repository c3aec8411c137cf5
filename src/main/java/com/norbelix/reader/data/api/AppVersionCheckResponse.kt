/*
 * Holds a decoded version-check reply; the defaults let absent JSON keys decode as zero, empty,
 * false or null.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AppVersionCheckResponse(val latestVersionCode: Int = 0, val latestVersionName: String = "", val minVersionCode: Int = 0, val updateInfo: String? = null, val downloadUrl: String = "", val hasUpdate: Boolean = false, val forceUpdate: Boolean = false)
