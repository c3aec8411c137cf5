/*
 * Keeps highlights per user and book in a local DAO and mirrors changes to a cloud highlight API.
 * Each write lands locally first. The cloud push follows only when sync is enabled and a cloud
 * book id is given, and push failures are logged, not thrown, so local state can run ahead of the
 * server. syncByBook (a diff by clientUuid and updatedAt, then a merge) and refreshFromServer (a
 * full upsert) bring server data back, converting records with toEntity and parseTimeToMillis.
 * Rows are identified by clientUuid within a user and book, and deletes are soft, setting
 * deletedAt.
 */
package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.api.HighlightApi
import com.norbelix.reader.data.local.db.HighlightDao
import com.norbelix.reader.data.local.entity.HighlightEntity
import com.norbelix.reader.data.model.HighlightRecord
import com.norbelix.reader.data.model.HighlightSyncRequest
import com.norbelix.reader.data.model.HighlightSyncResponse
import com.norbelix.reader.data.model.HighlightUpsertRequest
import com.norbelix.reader.data.model.highlightRangesIntersect
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class HighlightRepository @Inject constructor(
    private val highlightApi: HighlightApi,
    private val highlightDao: HighlightDao
) {
    /**
     * Reactive read of a book's highlights; the two getters below are one-shot reads.
     */
    fun observeByBook(userId: Long, bookId: Long): Flow<List<HighlightEntity>> =
        highlightDao.getByBookFlow(userId, bookId)

    suspend fun getAllByBook(userId: Long, bookId: Long): List<HighlightEntity> =
        highlightDao.getAllByBook(userId, bookId)

    suspend fun getAllForUser(userId: Long): List<HighlightEntity> =
        highlightDao.getAllForUser(userId)

    /**
     * Reflowable-text variant: coordSystem is fixed to flowable_text and sourceFormat to reflow,
     * with no page or quad data.
     */
    suspend fun createOrUpdate(
        userId: Long,
        bookId: Long,
        clientUuid: String,
        chapterIndex: Int,
        startOffsetInChapter: Int,
        endOffsetInChapter: Int,
        selectedText: String,
        style: String,
        color: String,
        note: String? = null,
        cloudSyncEnabled: Boolean = true,
        cloudBookId: Long? = null
    ): HighlightEntity {
        // createdAt and updatedAt share one timestamp, and that same millisecond value is later
        // sent to the cloud as updatedAt.
        val now = System.currentTimeMillis()
        val entity = HighlightEntity(
            userId = userId,
            bookId = bookId,
            clientUuid = clientUuid,
            chapterIndex = chapterIndex,
            startOffsetInChapter = startOffsetInChapter,
            endOffsetInChapter = endOffsetInChapter,
            selectedText = selectedText,
            style = style,
            color = color,
            note = note,
            createdAt = now,
            updatedAt = now,
            deletedAt = null,
            coordSystem = "flowable_text",
            sourceFormat = "reflow",
            cloudBookId = cloudBookId
        )
        highlightDao.insertOne(entity)
        // Both conditions are needed; with a null cloudBookId the highlight is written locally
        // only and nothing is pushed here.
        if (cloudSyncEnabled && cloudBookId != null) {
            pushUpsert(entity, cloudBookId)
        }
        return entity
    }

    /**
     * Overload that passes through sourceFormat/pageIndex/quadRange, used for
     * PDF annotations (sourceFormat="pdf").
     */
    suspend fun createOrUpdate(
        userId: Long,
        bookId: Long,
        clientUuid: String,
        chapterIndex: Int,
        startOffsetInChapter: Int?,
        endOffsetInChapter: Int?,
        selectedText: String,
        style: String,
        color: String,
        note: String?,
        cloudSyncEnabled: Boolean,
        sourceFormat: String?,
        pageIndex: Int?,
        quadRange: String?,
        cloudBookId: Long? = null
    ): HighlightEntity {
        val now = System.currentTimeMillis()
        // Only the exact string "pdf" selects pdf_quad; e.g. "PDF" gets flowable_text yet is
        // stored as "PDF", and a null sourceFormat is stored as reflow.
        val isPdf = sourceFormat == "pdf"
        val entity = HighlightEntity(
            userId = userId,
            bookId = bookId,
            clientUuid = clientUuid,
            chapterIndex = chapterIndex,
            startOffsetInChapter = startOffsetInChapter,
            endOffsetInChapter = endOffsetInChapter,
            selectedText = selectedText,
            style = style,
            color = color,
            note = note,
            createdAt = now,
            updatedAt = now,
            deletedAt = null,
            // PDF highlights use the "pdf_quad" coordinate system; everything else uses text offsets.
            coordSystem = if (isPdf) "pdf_quad" else "flowable_text",
            sourceFormat = sourceFormat ?: "reflow",
            pageIndex = pageIndex,
            quadRange = quadRange,
            cloudBookId = cloudBookId
        )
        highlightDao.insertOne(entity)
        if (cloudSyncEnabled && cloudBookId != null) {
            pushUpsert(entity, cloudBookId)
        }
        return entity
    }

    suspend fun updateStyleColor(
        userId: Long,
        bookId: Long,
        clientUuid: String,
        style: String,
        color: String,
        cloudSyncEnabled: Boolean = true,
        cloudBookId: Long? = null
    ) {
        val now = System.currentTimeMillis()
        // Picks the first row of the book with a matching clientUuid; if none matches, it returns
        // without writing or pushing anything.
        val current = highlightDao.getAllByBook(userId, bookId).firstOrNull { it.clientUuid == clientUuid } ?: return
        val updated = current.copy(
            style = style,
            color = color,
            updatedAt = now
        )
        // Writes the copied row back with the same clientUuid, with only style, color and
        // updatedAt changed; an upsert, since insertOne ignores an existing row.
        highlightDao.upsertAll(listOf(updated))
        if (cloudSyncEnabled && cloudBookId != null) {
            pushUpsert(updated, cloudBookId)
        }
    }

    suspend fun softDelete(
        userId: Long,
        bookId: Long,
        clientUuid: String,
        cloudSyncEnabled: Boolean = true,
        cloudBookId: Long? = null
    ): Boolean {
        val now = System.currentTimeMillis()
        // A count of 0 means no row matched, so nothing is pushed and false is returned.
        val count = highlightDao.softDeleteByClientUuid(userId, bookId, clientUuid, now)
        if (count == 0) return false
        if (cloudSyncEnabled && cloudBookId != null) {
            pushDelete(cloudBookId, clientUuid)
        }
        return true
    }

    /**
     * Soft-delete all local highlights on the same chapter whose text-offset range
     * intersects [newStart, newEnd).
     *
     * When [cloudSyncEnabled] is true and [cloudBookId] is non-null, each deleted entry
     * is also pushed to the cloud.
     */
    suspend fun softDeleteIntersecting(
        userId: Long,
        bookId: Long,
        chapterIndex: Int,
        newStart: Int,
        newEnd: Int,
        cloudSyncEnabled: Boolean = true,
        cloudBookId: Long? = null
    ) {
        // Only rows on the same chapter with no deletedAt and both offsets set are candidates, so
        // PDF rows with null offsets never match.
        val toDelete = highlightDao.getByBook(userId, bookId)
            .filter { h ->
                h.chapterIndex == chapterIndex &&
                    h.deletedAt == null &&
                    h.startOffsetInChapter != null && h.endOffsetInChapter != null &&
                    highlightRangesIntersect(
                        newStart,
                        newEnd,
                        h.startOffsetInChapter,
                        h.endOffsetInChapter
                    )
            }
        if (toDelete.isEmpty()) return
        val now = System.currentTimeMillis()
        // All rows share one deletion time, and every local delete finishes before any cloud push,
        // so a push failure cannot leave local rows undeleted.
        for (h in toDelete) {
            highlightDao.softDeleteByClientUuid(userId, bookId, h.clientUuid, now)
        }
        if (cloudSyncEnabled && cloudBookId != null) {
            for (h in toDelete) {
                pushDelete(cloudBookId, h.clientUuid)
            }
        }
    }

    /**
     * 增量同步：发送本地 clientUuid/updatedAt 列表，服务端返回差异；再把 toPull 合并入库。
     * 不带 lastSyncAt。cloudBookId == null 时直接返回空响应，不落库。
     */
    suspend fun syncByBook(
        userId: Long,
        bookId: Long,
        cloudBookId: Long? = null
    ): HighlightSyncResponse {
        // Without a cloud book id, it returns an empty default response with no network call and
        // no local writes.
        if (cloudBookId == null) {
            return HighlightSyncResponse()
        }
        // updatedAt millis go out as decimal strings (1234 becomes "1234"), a form
        // parseTimeToMillis reads back directly.
        val clientEntries = highlightDao.getClientEntries(userId, bookId).map {
            HighlightSyncRequest.ClientEntry(
                clientUuid = it.clientUuid,
                updatedAt = it.updatedAt.toString()
            )
        }
        val response = highlightApi.sync(
            HighlightSyncRequest(
                bookId = cloudBookId,
                clientEntries = clientEntries
            )
        )
        // Unlike refreshFromServer, a failed sync throws, and nothing is merged locally.
        if (!response.isSuccess || response.data == null) {
            throw IllegalStateException("sync failed: ${response.error}")
        }
        val data = response.data!!
        mergeSyncResponse(userId, bookId, data)
        return data
    }

    /**
     * 从服务端全量刷新一次。请求返回失败时只记录日志。
     */
    suspend fun refreshFromServer(
        userId: Long,
        bookId: Long,
        cloudBookId: Long? = null
    ) {
        if (cloudBookId == null) return
        val response = highlightApi.listByBook(cloudBookId)
        if (!response.isSuccess || response.data == null) {
            Log.w(TAG, "refreshFromServer failed: ${response.error}")
            return
        }
        // An empty server list returns without touching the DAO, so server-side absence never
        // removes local highlights here.
        val entities = response.data!!.map { it.toEntity(userId, bookId, cloudBookId) }
        if (entities.isEmpty()) return
        highlightDao.upsertAll(entities)
    }

    private suspend fun mergeSyncResponse(userId: Long, bookId: Long, data: HighlightSyncResponse) {
        // Each record's own bookId becomes the entity's cloudBookId, while the local bookId comes
        // from the caller.
        for (record in data.toPull) {
            val entity = record.toEntity(userId, bookId, record.bookId)
            // The branch tests the raw deletedAt string, not the parsed one. A deleted record is
            // never inserted, and its updatedAt may already have fallen back to createdAt or the
            // current time.
            if (record.deletedAt != null) {
                // 服务端已软删 → 本地也软删，以记录的 updatedAt 作为删除时间
                highlightDao.softDeleteByClientUuid(userId, bookId, record.clientUuid, entity.updatedAt)
            } else {
                highlightDao.upsertAll(listOf(entity))
            }
        }
        // Highlights the server has deleted are soft-deleted here too.
        val now = System.currentTimeMillis()
        // These deletions are stamped with the device's current time, not a server time.
        for (clientUuid in data.removedClientIds) {
            highlightDao.softDeleteByClientUuid(userId, bookId, clientUuid, now)
        }
    }

    /**
     * Best-effort: errors and unsuccessful responses are only logged, and the local row stays as
     * written.
     */
    private suspend fun pushUpsert(entity: HighlightEntity, cloudBookId: Long) {
        try {
            val req = HighlightUpsertRequest(
                bookId = cloudBookId,
                clientUuid = entity.clientUuid,
                chapterIndex = entity.chapterIndex,
                startOffsetInChapter = entity.startOffsetInChapter,
                endOffsetInChapter = entity.endOffsetInChapter,
                selectedText = entity.selectedText,
                style = entity.style,
                color = entity.color,
                note = entity.note,
                updatedAt = entity.updatedAt.toString(),
                coordSystem = entity.coordSystem,
                sourceFormat = entity.sourceFormat,
                pageIndex = entity.pageIndex,
                quadRange = entity.quadRange
            )
            val resp = highlightApi.upsert(req)
            if (!resp.isSuccess) {
                Log.w(TAG, "pushUpsert failed clientUuid=${entity.clientUuid} err=${resp.error}")
            }
        } catch (e: Exception) {
            Log.w(TAG, "pushUpsert exception clientUuid=${entity.clientUuid}", e)
        }
    }

    /**
     * Same best-effort handling as pushUpsert; the local soft delete has already happened.
     */
    private suspend fun pushDelete(cloudBookId: Long, clientUuid: String) {
        try {
            val resp = highlightApi.delete(clientUuid, cloudBookId)
            if (!resp.isSuccess) {
                Log.w(TAG, "pushDelete failed clientUuid=$clientUuid err=${resp.error}")
            }
        } catch (e: Exception) {
            Log.w(TAG, "pushDelete exception clientUuid=$clientUuid", e)
        }
    }

    companion object {
        private const val TAG = "HighlightRepo"
    }
}

/**
 * A missing or unparsable createdAt becomes the current time, and updatedAt falls back to
 * createdAt. An unparsable deletedAt becomes null, so the entity reads as live.
 */
private fun HighlightRecord.toEntity(
    userId: Long,
    localBookId: Long,
    cloudBookId: Long?,
): HighlightEntity {
    val createdMillis = parseTimeToMillis(createdAt) ?: System.currentTimeMillis()
    val updatedMillis = parseTimeToMillis(updatedAt) ?: createdMillis
    val deletedMillis = parseTimeToMillis(deletedAt)
    return HighlightEntity(
        userId = userId,
        bookId = localBookId,
        clientUuid = clientUuid,
        chapterIndex = chapterIndex,
        startOffsetInChapter = startOffsetInChapter,
        endOffsetInChapter = endOffsetInChapter,
        selectedText = selectedText,
        style = style,
        color = color,
        note = note,
        createdAt = createdMillis,
        updatedAt = updatedMillis,
        deletedAt = deletedMillis,
        coordSystem = coordSystem,
        sourceFormat = sourceFormat,
        pageIndex = pageIndex,
        quadRange = quadRange,
        cloudBookId = cloudBookId,
    )
}

/**
 * Tries the formats in order. Blank input gives null, and a plain integer is taken as epoch
 * millis. Next comes a local date-time with a space allowed before the time, read in the device's
 * default zone, then an offset date-time, then an ISO instant. Anything else gives null.
 */
private fun parseTimeToMillis(raw: String?): Long? {
    if (raw.isNullOrBlank()) return null
    raw.toLongOrNull()?.let { return it }
    runCatching { LocalDateTime.parse(raw.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }
        .getOrNull()?.let { return it }
    runCatching { OffsetDateTime.parse(raw).toInstant().toEpochMilli() }
        .getOrNull()?.let { return it }
    runCatching { Instant.parse(raw).toEpochMilli() }
        .getOrNull()?.let { return it }
    return null
}
