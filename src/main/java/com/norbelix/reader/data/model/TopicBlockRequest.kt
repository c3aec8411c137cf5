package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 屏蔽话题/帖子/笔记请求体 `POST /api/topic-block`。
 *
 * topicId is the topic name, or the post / note id as text; targetId repeats that id as a number.
 */
@Serializable
data class TopicBlockRequest(
    val topicId: String,
    val topicType: String,
    val topicName: String? = null,
    val targetId: Long? = null
)
