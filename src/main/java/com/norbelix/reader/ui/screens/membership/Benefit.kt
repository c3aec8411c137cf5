package com.norbelix.reader.ui.screens.membership

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One VIP benefit row on the membership screen.
 */
data class Benefit(
    val icon: ImageVector,
    val title: String,
    val desc: String,
    val color: Color
)
