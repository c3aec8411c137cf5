/*
 * Holds one category's code, Chinese and English names, icon, background color and icon color.
 */
package com.norbelix.reader.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class CategoryItem(
    val code: String,
    val nameZh: String,
    val nameEn: String,
    val icon: ImageVector,
    val backgroundColor: Color,
    val iconColor: Color
)
