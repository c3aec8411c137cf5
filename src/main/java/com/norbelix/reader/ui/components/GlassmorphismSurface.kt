/*
 * Draws a full-width translucent bar behind the given content, with its fill and thin border set
 * for a dark or light theme.
 */
package com.norbelix.reader.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun GlassmorphismNavigationBar(
    isDarkTheme: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Dark theme uses 80% opaque black and light theme uses 90% opaque white, so whatever lies
    // underneath shows through faintly.
    val backgroundColor = if (isDarkTheme) {
        Color.Black.copy(alpha = 0.8f)
    } else {
        Color.White.copy(alpha = 0.9f)
    }
    
    // The border stays faint: 5% white on dark and 10% gray on light.
    val borderColor = if (isDarkTheme) {
        Color.White.copy(alpha = 0.05f)
    } else {
        Color.Gray.copy(alpha = 0.1f)
    }
    
    // The zero-radius shape keeps the 1dp border square-cornered. Size, fill and border are
    // applied after the caller's modifier.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(color = backgroundColor)
            .border(
                width = 1.dp,
                color = borderColor,
                shape = RoundedCornerShape(0.dp)
            )
    ) {
        content()
    }
}
