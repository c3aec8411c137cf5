package com.norbelix.reader.network

import kotlinx.serialization.json.JsonObject

/** WS 帧解析后的结构化载荷：`type` 字段与完整 JSON 对象。 */
data class WsFrame(
    val type: String,
    val raw: JsonObject,
)
