/*
 * One serializable version-history entry; absent keys decode to empty strings or null.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AppVersionHistoryItem(val versionName: String = "", val updateInfo: String? = null, val createdAt: String = "")
