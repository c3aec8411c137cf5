/*
 * Renders one CategoryItem in three forms: a selectable chip, a bare icon and a small label badge.
 * All three take the icon, nameZh and iconColor from the item, and fall back to faded onSurface
 * tints when not selected. The chip keeps its own press state and animates its scale. The caller
 * owns the selection and passes isSelected and onClick back in.
 */
package com.norbelix.reader.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Shows a category's icon above its label. Selection changes the fill, border, tint and font
 * weight, and the press state drives a springy scale.
 */
@Composable
fun CategoryChip(
    category: CategoryItem,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    displayName: String? = null
) {
    // remember keeps one source across recompositions, so the clickable below and
    // collectIsPressedAsState watch the same presses.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // A press takes priority over selection. A selected chip shrinks to 0.92 while held and
    // springs back to 1.02 on release. A damping ratio of 0.5 lets it overshoot briefly.
    val animatedScale by animateFloatAsState(
        targetValue = if (isPressed) 0.92f else if (isSelected) 1.02f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "category_scale"
    )

    val textColor = if (isSelected) category.iconColor else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
    val borderColor = if (isSelected) category.iconColor else Color.LightGray

    // indication = null removes the ripple, so the scale is the only press feedback. scale changes
    // only how the chip is drawn, not its layout size, so neighbouring chips do not move.
    Surface(
        modifier = modifier
            .scale(animatedScale)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = if (isSelected) category.backgroundColor.copy(alpha = 0.10f) else Color.Transparent,
        border = BorderStroke(1.dp, borderColor)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Icon(
                imageVector = category.icon,
                contentDescription = category.nameZh,
                modifier = Modifier.size(20.dp),
                tint = if (isSelected) category.iconColor else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )

            // displayName replaces only the visible text. The icon's contentDescription above
            // still uses nameZh.
            Text(
                text = displayName ?: category.nameZh,
                color = textColor,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * size is in dp, so the default of 32 draws a 32.dp icon.
 */
@Composable
fun CategoryIcon(
    category: CategoryItem,
    modifier: Modifier = Modifier,
    size: Int = 32,
    selected: Boolean = false
) {
    Icon(
        imageVector = category.icon,
        contentDescription = category.nameZh,
        modifier = modifier.size(size.dp),
        tint = if (selected) category.iconColor else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
    )
}

@Composable
fun CategoryBadge(
    category: CategoryItem,
    modifier: Modifier = Modifier
) {
    // One shape is shared by clip and border, so the fill and the outline have the same corners.
    // Padding added after border puts the space inside the outline.
    val shape = RoundedCornerShape(8.dp)
    Box(
        modifier = modifier
            .clip(shape)
            .background(category.iconColor.copy(alpha = 0.10f))
            .border(1.dp, category.iconColor.copy(alpha = 0.3f), shape)
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        Text(
            text = category.nameZh,
            color = category.iconColor,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
