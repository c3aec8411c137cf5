package com.norbelix.reader.ui.screens.membership

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * File-private: only declarations in Benefit.kt can create or read this type.
 */
private data class Benefit(
    val icon: ImageVector,
    val title: String,
    val desc: String,
    val color: Color
)
