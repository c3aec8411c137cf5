/*
 * Wraps the topic-block API. Posts and note summaries are blocked through the same blockTopic
 * call, with their id sent as a string topicId and a type tag. Every call treats any code other
 * than 200 as failure. It then throws Exception with the server message, or with a fixed fallback
 * text when that message is null.
 */
package com.norbelix.reader.data.repository

import com.norbelix.reader.data.api.TopicBlockApi
import com.norbelix.reader.data.model.TopicBlockItemModel
import com.norbelix.reader.data.model.TopicBlockRequest
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TopicBlockRepository @Inject constructor(
    private val topicBlockApi: TopicBlockApi
) {
    suspend fun blockTopic(topicName: String, topicType: String) {
        val response = topicBlockApi.blockTopic(
            TopicBlockRequest(topicId = topicName, topicType = topicType)
        )
        if (response.code != 200) {
            throw Exception(response.message ?: "屏蔽话题失败")
        }
    }

    suspend fun blockPost(postId: Long) {
        val response = topicBlockApi.blockTopic(
            TopicBlockRequest(
                topicId = postId.toString(),
                topicType = "post",
                targetId = postId
            )
        )
        if (response.code != 200) {
            throw Exception(response.message ?: "屏蔽帖子失败")
        }
    }

    suspend fun blockNoteSummary(noteSummaryId: Long) {
        val response = topicBlockApi.blockTopic(
            TopicBlockRequest(
                noteSummaryId.toString(),
                "note_summary",
                null,
                noteSummaryId
            )
        )
        if (response.code != 200) {
            throw Exception(response.message ?: "屏蔽笔记失败")
        }
    }

    suspend fun unblockTopic(topicName: String, topicType: String) {
        val response = topicBlockApi.unblockTopic(topicName, topicType)
        if (response.code != 200) {
            throw Exception(response.message ?: "取消屏蔽失败")
        }
    }

    suspend fun getBlockedTopics(topicType: String? = null): List<TopicBlockItemModel> {
        val response = topicBlockApi.getBlockedTopics(topicType)
        if (response.code != 200) {
            throw Exception(response.message ?: "查询屏蔽列表失败")
        }
        // A 200 response with null data gives an empty list rather than an error.
        return response.data ?: emptyList()
    }
}
