/*
 * Output of finalize: the rounded lexile, its label and its description.
 */
package com.norbelix.reader.ui.screens.lexile.engine

data class LexileResult(
    val lexile: Int,
    val level: String,
    val description: String
)
