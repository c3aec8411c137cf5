/*
 * Draws a back-arrow icon button that calls onBack when tapped. The auto-mirrored arrow flips in
 * right-to-left layouts, and the content description labels the button for accessibility.
 */
package com.norbelix.reader.ui.screens.reviews

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun ReviewsBackIconContent(
    onBack: () -> Unit
) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }
}
