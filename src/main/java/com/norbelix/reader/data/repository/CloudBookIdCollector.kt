package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import kotlinx.coroutines.flow.FlowCollector

class CloudBookIdCollector<T>(private val collector: FlowCollector<Long?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A missing entity and a null cloudBookId both emit null, so downstream cannot tell them
        // apart.
        val entity = value as UserShelfBookEntity?
        collector.emit(entity?.cloudBookId)
    }
}
