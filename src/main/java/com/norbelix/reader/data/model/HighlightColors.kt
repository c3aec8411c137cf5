/*
 * Holds five highlight color names as strings; ALL lists them in declaration order.
 */
package com.norbelix.reader.data.model

/**
 * 高亮颜色常量。
 */
object HighlightColors {
    const val YELLOW = "yellow"
    const val GREEN = "green"
    const val BLUE = "blue"
    const val RED = "red"
    const val PURPLE = "purple"

    val ALL = listOf(YELLOW, GREEN, BLUE, RED, PURPLE)
}
