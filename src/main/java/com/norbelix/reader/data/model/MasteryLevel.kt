/*
 * Defines five ordered mastery levels, each with a label and color, and maps stored integers or
 * review statistics onto a level.
 */
package com.norbelix.reader.data.model

enum class MasteryLevel(val level: Int, val label: String, val colorHex: String) {
    NEW(0, "陌生", "#9E9E9E"),
    LEARNING(1, "学习中", "#FF9800"),
    REVIEWING(2, "复习中", "#2196F3"),
    FAMILIAR(3, "熟悉", "#4CAF50"),
    MASTERED(4, "掌握", "#9C27B0");

    companion object {
        /**
         * Unknown integers fall back to NEW instead of throwing.
         */
        fun fromInt(level: Int): MasteryLevel {
            return entries.find { it.level == level } ?: NEW
        }

        /**
         * First matching branch wins: 6 reviews, ease 2.5, rate 0.8 gives FAMILIAR; 4 reviews with
         * ease 2.1 gives LEARNING.
         */
        fun calculate(reviewCount: Int, easeFactor: Double, correctRate: Double): MasteryLevel {
            return when {
                reviewCount >= 8 && easeFactor >= 2.3 && correctRate >= 0.9 -> MASTERED
                reviewCount >= 5 && easeFactor >= 2.0 -> FAMILIAR
                reviewCount >= 3 && easeFactor < 2.0 -> REVIEWING
                reviewCount >= 1 -> LEARNING
                else -> NEW
            }
        }
    }
}
