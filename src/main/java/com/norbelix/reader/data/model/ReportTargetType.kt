/*
 * Report target kinds; each value string equals its constant's name, fitting
 * ReportRequest.targetType.
 */
package com.norbelix.reader.data.model

enum class ReportTargetType(val value: String) {
    POST("POST"),
    POST_COMMENT("POST_COMMENT"),
    SENTENCE_COMMENT("SENTENCE_COMMENT"),
    SENTENCE_COMMENT_REPLY("SENTENCE_COMMENT_REPLY"),
    USER("USER")
}
