/*
 * Maps a Lexile score or a text difficulty code onto one of six ordered level buckets, each
 * holding display labels, a Chinese description and two color sets. Callers get a bucket from the
 * companion lookups, then call colors() during composition to get the palette for the current
 * system dark setting. The order of the constants matters: distance compares ordinals, so
 * reordering or inserting a constant changes every computed gap.
 */
package com.norbelix.reader.ui.screens.library.data

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.norbelix.reader.ui.theme.isSystemDark
import kotlin.math.abs

/**
 * Coarse Lexile level bucket with its level labels, description and light/dark colors.
 */
enum class LexileBucket(
    val levelLabel: String,
    val zhLabel: String,
    val enLabel: String,
    val detail: String,
    private val light: LexileBucketColors,
    private val dark: LexileBucketColors,
) {
    /**
     * BR_300 is both the lowest band and the fallback for null scores and unknown codes, so it
     * must stay first for distance to treat it as the bottom; backgrounds use a partly transparent
     * alpha while the other colors are opaque.
     */
    BR_300(
        levelLabel = "BR - 300L",
        zhLabel = "入门",
        enLabel = "beginner",
        detail = "适合刚开始接触英语阅读的读者，词汇基础较弱，以简单的单词、短句和日常对话为主。建议多读绘本或极简短篇。",
        light = LexileBucketColors(
            background = Color(0xCCF0FDF4), border = Color(0xFFBBF7D0),
            text = Color(0xFF15803D), accent = Color(0xFF22C55E),
        ),
        dark = LexileBucketColors(
            background = Color(0xCC0F2A1B), border = Color(0xFF1F5C3F),
            text = Color(0xFF7FE0AF), accent = Color(0xFF34D399),
        ),
    ),
    L300_500(
        levelLabel = "300L - 500L",
        zhLabel = "初级",
        enLabel = "elementary",
        detail = "适合有一定基础的读者，能够理解简单故事和常见的主题，句子结构相对直接。可以尝试阅读初级桥梁书。",
        light = LexileBucketColors(
            background = Color(0xCCECFDF5), border = Color(0xFFA7F3D0),
            text = Color(0xFF047857), accent = Color(0xFF10B981),
        ),
        dark = LexileBucketColors(
            background = Color(0xCC11402A), border = Color(0xFF1F5C3F),
            text = Color(0xFF6EE7B7), accent = Color(0xFF34D399),
        ),
    ),
    L500_800(
        levelLabel = "500L - 800L",
        zhLabel = "中级",
        enLabel = "intermediate",
        detail = "适合能进行日常英语阅读的读者，词汇量适中，可以阅读青少年小说或一般的科普文章。阅读速度和理解力开始提升。",
        light = LexileBucketColors(
            background = Color(0xCCFEFCE8), border = Color(0xFFFDE047),
            text = Color(0xFFA16207), accent = Color(0xFFEAB308),
        ),
        dark = LexileBucketColors(
            background = Color(0xCC332200), border = Color(0xFF7A4F00),
            text = Color(0xFFFFD27F), accent = Color(0xFFFB923C),
        ),
    ),
    /**
     * The enLabel "upper int." is a display abbreviation and differs from the "upper_intermediate"
     * code that fromDifficultyCode accepts.
     */
    L800_1000(
        levelLabel = "800L - 1000L",
        zhLabel = "中高级",
        enLabel = "upper int.",
        detail = "可以阅读相对复杂的文章，包含较多从句和进阶词汇，适合准备英语考试如托福、雅思基础阶段的读者。",
        light = LexileBucketColors(
            background = Color(0xCCFFF7ED), border = Color(0xFFFED7AA),
            text = Color(0xFFC2410C), accent = Color(0xFFF97316),
        ),
        dark = LexileBucketColors(
            background = Color(0xCC3A1A0D), border = Color(0xFF7A2E14),
            text = Color(0xFFFFB088), accent = Color(0xFFFB923C),
        ),
    ),
    L1000_1200(
        levelLabel = "1000L - 1200L",
        zhLabel = "高级",
        enLabel = "advanced",
        detail = "能够流畅阅读绝大部分原版书籍、新闻报道及部分学术文章，对不同语境有深入理解，词汇量丰富。",
        light = LexileBucketColors(
            background = Color(0xCCFFF7ED), border = Color(0xFFFED7AA),
            text = Color(0xFF9A3412), accent = Color(0xFFEA580C),
        ),
        dark = LexileBucketColors(
            background = Color(0xCC4D2415), border = Color(0xFF7A2E14),
            text = Color(0xFFFFB088), accent = Color(0xFFFB923C),
        ),
    ),
    L1200_PLUS(
        levelLabel = "1200L+",
        zhLabel = "精通",
        enLabel = "proficient",
        detail = "接近或达到母语者水平，能轻松应对复杂的专业文献、古典文学、高难度学术资料及深度思想类作品。",
        light = LexileBucketColors(
            background = Color(0xCCFEF2F2), border = Color(0xFFFECACA),
            text = Color(0xFFB91C1C), accent = Color(0xFFEF4444),
        ),
        dark = LexileBucketColors(
            background = Color(0xCC330E0E), border = Color(0xFF7A1F1F),
            text = Color(0xFFFF9090), accent = Color(0xFFF87171),
        ),
    );

    /**
     * This must be called from a composable; it returns the dark set when isSystemDark() is true
     * and the light set otherwise.
     */
    @Composable
    fun colors(): LexileBucketColors = if (isSystemDark()) dark else light

    companion object {
        /**
         * Branches are tested top to bottom with inclusive upper bounds, e.g. 300 gives BR_300,
         * 301 gives L300_500, 1200 gives L1000_1200 and 1201 gives L1200_PLUS; any value at or
         * below 300, negatives included, lands in BR_300.
         */
        fun fromLexile(lexile: Int?): LexileBucket = when {
            // A missing score is treated as beginner rather than rejected.
            lexile == null -> BR_300
            lexile <= 300 -> BR_300
            lexile <= 500 -> L300_500
            lexile <= 800 -> L500_800
            lexile <= 1000 -> L800_1000
            lexile <= 1200 -> L1000_1200
            else -> L1200_PLUS
        }

        /** Map a difficulty code to a bucket; missing or unknown codes fall back to BR_300. */
        fun fromDifficultyCode(code: String?): LexileBucket = when (code?.trim()?.lowercase()) {
            "beginner" -> BR_300
            "elementary" -> L300_500
            "intermediate" -> L500_800
            "upper_intermediate" -> L800_1000
            "advanced" -> L1000_1200
            "proficient" -> L1200_PLUS
            else -> BR_300
        }

        /**
         * Counts how many bands apart two buckets are, regardless of argument order; e.g. BR_300
         * (ordinal 0) and L800_1000 (ordinal 3) give 3, and a bucket against itself gives 0.
         */
        fun distance(a: LexileBucket, b: LexileBucket): Int =
            abs(a.ordinal - b.ordinal)
    }
}
