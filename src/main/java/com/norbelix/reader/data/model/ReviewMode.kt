package com.norbelix.reader.data.model

/**
 * Ordinals follow declaration order, so inserting a constant shifts later ones.
 */
enum class ReviewMode {
    CARD_FLIP,       // 卡片翻转
    MULTIPLE_CHOICE, // 选择题
    SPELLING_TEST,   // 拼写测试
    MIXED            // 混合模式
}
