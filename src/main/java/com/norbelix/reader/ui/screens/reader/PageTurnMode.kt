/*
 * String constants naming the horizontal and vertical page turn modes.
 */
package com.norbelix.reader.ui.screens.reader

object PageTurnMode {
    const val HORIZONTAL = "horizontal"
    const val VERTICAL = "vertical"
}
