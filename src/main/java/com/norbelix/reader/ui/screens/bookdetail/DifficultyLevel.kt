/*
 * Defines six reading difficulty levels, each pairing a stored code string with display data: a
 * label, a dot colour and emoji, a CEFR grade, a vocabulary band and a reader-facing description.
 * fromCode maps a raw code back to its level and returns null for null, blank or unmatched input.
 */
package com.norbelix.reader.ui.screens.bookdetail

import androidx.compose.ui.graphics.Color

/**
 * 书籍难度等级。与 CEFR 对齐，包含展示用的 [label]、[cefr]、[vocabularyRange] 与说明文案。
 */
enum class DifficultyLevel(
    val code: String,
    val label: String,
    val dotColor: Color,
    val emoji: String,
    val cefr: String,
    val vocabularyRange: String,
    val readerDescription: String
) {
    /**
     * Declared in rising CEFR order from A1 to C2, so entries and ordinal follow difficulty;
     * neighbouring levels share a colour and emoji, so those alone cannot tell two levels apart.
     */
    BEGINNER(
        code = "beginner",
        label = "入门",
        dotColor = Color(0xFF22C55E),
        emoji = "🟢",
        cefr = "A1",
        vocabularyRange = "约 100–500",
        readerDescription = "入门级，适合英语初学者；以日常短句、简单词汇为主。"
    ),
    ELEMENTARY(
        code = "elementary",
        label = "初级",
        dotColor = Color(0xFF22C55E),
        emoji = "🟢",
        cefr = "A2",
        vocabularyRange = "约 500–1500",
        readerDescription = "初级，适合通过中学英语或同等水平的学习者；可读懂熟悉话题的简短文本。"
    ),
    INTERMEDIATE(
        code = "intermediate",
        label = "中级",
        dotColor = Color(0xFFEAB308),
        emoji = "🟡",
        cefr = "B1",
        vocabularyRange = "约 1500–3500",
        readerDescription = "中级，适合大学英语四级左右或同等水平；可读懂一般性叙事和说明文。"
    ),
    UPPER_INTERMEDIATE(
        code = "upper_intermediate",
        label = "中高级",
        dotColor = Color(0xFFEAB308),
        emoji = "🟡",
        cefr = "B2",
        vocabularyRange = "约 3500–6500",
        readerDescription = "中高级，适合大学英语六级 / 雅思 5.5–6.5；可读懂复杂论述和文学节选。"
    ),
    ADVANCED(
        code = "advanced",
        label = "高级",
        dotColor = Color(0xFFF97316),
        emoji = "🟠",
        cefr = "C1",
        vocabularyRange = "约 6500–10000",
        readerDescription = "高级，适合雅思 7+ / 托福 90+ 或同等水平；可流畅阅读原版文学、社科和学术文章。"
    ),
    PROFICIENT(
        code = "proficient",
        label = "精通",
        dotColor = Color(0xFFEF4444),
        emoji = "🔴",
        cefr = "C2",
        vocabularyRange = "10000 以上",
        readerDescription = "精通级，接近母语者；可自如阅读各类高难度英文原版书籍、专业文献。"
    );

    companion object {
        /**
         * Plain placeholder text that matches no level; fromCode never returns it.
         */
        const val UNKNOWN_LABEL = "--"

        fun fromCode(code: String?): DifficultyLevel? {
            if (code.isNullOrBlank()) return null
            // Normalising first lets " Intermediate " match INTERMEDIATE; after that the
            // comparison is exact, so "upper-intermediate" with a hyphen matches nothing and
            // yields null.
            val c = code.trim().lowercase()
            return entries.find { it.code == c }
        }
    }
}
