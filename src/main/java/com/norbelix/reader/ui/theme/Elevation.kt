/*
 * Named elevation steps in dp, rising from 0 to 12.
 */
package com.norbelix.reader.ui.theme

import androidx.compose.ui.unit.dp

object Elevation {
    val none = 0.dp
    val low = 2.dp
    val medium = 4.dp
    val high = 8.dp
    val extraHigh = 12.dp
}
