package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 每日学习计划聚合
 *
 * 把"今天学什么、复习什么"打包为一个不可变对象。
 */
@Serializable
data class DailyPlan(
    /** 今日新词 */
    val newWords: List<VocabularyWord> = emptyList(),

    /** 今日复习的单词 */
    val reviewWords: List<VocabularyWord> = emptyList(),

    /** 配置快照 */
    val config: DailyPlanConfig? = null,

    /** 今日新词数 */
    val todayNewCount: Int = 0,

    /** 今日复习数 */
    val todayReviewCount: Int = 0,

    /** 单词库总量 */
    val totalWords: Int = 0,

    /** 已掌握的单词数 */
    val masteredCount: Int = 0,

    /** 提前复习的单词数 */
    val earlyReviewCount: Int = 0,
) {
}

/** 计划配置快照：生成计划时所用的每日新词上限 */
@Serializable
data class DailyPlanConfig(
    val dailyNewLimit: Int = 50
)
