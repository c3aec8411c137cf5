package com.norbelix.reader.data.local.db

import androidx.room.ColumnInfo

/** max-merge 比对用：本地全集的 (client_uuid, updated_at) 投影。 */
data class HighlightClientEntry(
    @ColumnInfo(name = "client_uuid") val clientUuid: String,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
)
