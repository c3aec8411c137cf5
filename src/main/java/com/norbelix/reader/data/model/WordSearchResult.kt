/*
 * Holds one dictionary search hit and derives display labels from its optional frequency, collins
 * rating and tag fields. The getters are recomputed on each access from immutable values, so
 * nothing is cached. Match type and detail level default to EXACT and COMPLETE.
 */
package com.norbelix.reader.data.model

/**
 * 单词搜索结果
 */
data class WordSearchResult(
    val word: String,
    val phonetic: String?,
    val translation: String?,
    val hasDetail: Boolean = true,
    val frequency: Int? = null,  // 词频（越大越常用）
    val collins: Int? = null,    // 柯林斯星级
    val oxford: Int? = null,     // 牛津星级
    val tag: String? = null,     // 标签（gre, ielts, toefl等）
    val matchType: MatchType = MatchType.EXACT,  // 匹配类型
    val detailLevel: DetailLevel = DetailLevel.COMPLETE, // 详细程度
    val isFuzzy: Boolean = false  // 是否模糊匹配
) {
    /**
     * 匹配类型
     */
    enum class MatchType {
        EXACT,      // 精确匹配
        PREFIX,     // 前缀匹配
        FUZZY,      // 模糊匹配
        TRANSLATION // 释义匹配
    }
    
    /**
     * 详细程度
     */
    enum class DetailLevel {
        COMPLETE,   // 完整信息
        BASIC,      // 基础信息
        MINIMAL     // 最小信息
    }
    
    /**
     * 获取难度描述
     */
    val difficultyText: String?
        get() = when {
            // Branches run in order, so collins 1 or 2 gives the hard label and 3 the medium one;
            // other values fall through to the tag checks.
            collins != null && collins <= 2 -> "难词"
            collins != null && collins <= 3 -> "中等"
            // Tag checks are substring tests, so a tag containing both gre and cet4 yields GRE.
            tag?.contains("gre") == true -> "GRE"
            tag?.contains("cet6") == true -> "CET6"
            tag?.contains("cet4") == true -> "CET4"
            else -> null
        }
    
    /**
     * 获取频率星级
     */
    val frequencyStars: String
        get() = when {
            frequency == null -> "☆"
            // Thresholds go from high to low: a frequency of 3000 fails 10000 and 5000, then
            // matches 2000 and gets three stars.
            frequency >= 10000 -> "★★★★★"
            frequency >= 5000 -> "★★★★☆"
            frequency >= 2000 -> "★★★☆☆"
            frequency >= 500 -> "★★☆☆☆"
            else -> "★☆☆☆☆"
        }
    
    /**
     * 判断是否为高频词
     */
    val isHighFrequency: Boolean
        get() = frequency != null && frequency >= 2000
    
    /**
     * 判断是否为学术词汇
     */
    val isAcademic: Boolean
        get() = tag?.contains("gre") == true || 
                tag?.contains("ielts") == true || 
                tag?.contains("toefl") == true
}
