package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits null when there is no shelf entry, or when its cloudBookId is null.
 */
class CloudBookIdFlowMap(private val flow: Flow<UserShelfBookEntity?>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) = flow.collect(CloudBookIdCollector(collector))
}
