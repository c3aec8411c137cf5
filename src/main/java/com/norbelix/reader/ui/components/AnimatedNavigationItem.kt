/*
 * Draws one navigation entry: an icon with an optional count badge, a bold label and, under the
 * selected entry, a small dot. The selected flag drives three things: a short scale animation on
 * the whole column, the colour choice, and whether the dot appears. The onDark flag picks between
 * white-based and dark or gray colour pairs.
 */
package com.norbelix.reader.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 带动画效果的导航项
 */
@Composable
fun EnhancedNavigationItem(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    onDark: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    badgeCount: Int = 0
) {
    // The scale eases to 1.1 over 120 ms when the entry is selected and back to 1.0 when it is
    // not. It applies to the icon, the label and the dot together.
    val scale by animateFloatAsState(
        targetValue = if (selected) 1.1f else 1.0f,
        animationSpec = tween(120, easing = FastOutSlowInEasing),
        label = "nav_item_scale"
    )

    // The active colour is opaque. The inactive colour is faded: 30% white on a dark background,
    // 60% gray on a light one. The icon, the label and the dot share these colours.
    val activeColor = if (onDark) Color.White else Color(0xFF2C3E50)
    val inactiveColor = if (onDark) Color.White.copy(alpha = 0.3f) else Color.Gray.copy(alpha = 0.6f)

    Column(
        modifier = modifier
            .scale(scale)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // TopEnd alignment, together with the badge's 12 dp start padding, places the badge toward
        // the icon's upper right instead of over its centre.
        Box(contentAlignment = Alignment.TopEnd) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(26.dp),
                tint = if (selected) activeColor else inactiveColor
            )
            
            // 徽标
            if (badgeCount > 0) {
                // The badge appears only for positive counts, so zero or negative counts show
                // nothing.
                Badge(
                    modifier = Modifier.padding(start = 12.dp),
                    containerColor = Color(0xFFFF3B30)
                ) {
                    // Counts above 99 are capped in the text: 99 shows "99" and 150 shows "99+".
                    Text(
                        text = if (badgeCount > 99) "99+" else badgeCount.toString(),
                        fontSize = 9.sp
                    )
                }
            }
        }
        
        Text(
            text = label,
            color = if (selected) activeColor else inactiveColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
        
        Spacer(modifier = Modifier.height(2.dp))
        
        // The dot and the spacer below are both 4 dp tall. The column's height therefore stays the
        // same when selection changes.
        if (selected) {
            Box(
                modifier = Modifier
                    .size(4.dp)
                    .clip(CircleShape)
                    .background(activeColor)
            )
        } else {
            Spacer(modifier = Modifier.height(4.dp))
        }
    }
}
