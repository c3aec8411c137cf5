/*
 * Maps a shelf entry's reading state to a badge kind and draws that badge as a small rounded pill.
 * resolveStatusType turns the entry into a status or null, and a non-null result fits
 * StatusBadge's parameter. StatusBadge only dispatches to one of two private composables. Both
 * share the same pill layout and differ only in colour, leading mark and label.
 */
package com.norbelix.reader.ui.screens.library.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelix.reader.data.local.entity.UserShelfBookEntity

/**
 * 根据阅读进度解析状态类型。
 *
 * @param shelf 书架条目
 * @return 状态类型，未在读且未读完返回 null
 */
fun resolveStatusType(shelf: UserShelfBookEntity?): BookStatusType? = when {
    // A missing entry gets no badge.
    shelf == null -> null
    // Finished is checked first, so a finished entry shows FINISHED whatever its progress value.
    shelf.isFinished -> BookStatusType.FINISHED
    // Only progress strictly between 0 and 1 counts as reading. For example, 0.35f gives READING,
    // while 0f, or 1f without isFinished, falls through to null.
    shelf.progress > 0f && shelf.progress < 1f -> BookStatusType.READING
    else -> null
}

/**
 * 统一状态徽章。
 *
 * - READING: 半透明蓝色背景 + 白色圆点 + "在读" 文字
 * - FINISHED: 半透明绿色背景 + 对勾 + "已读完" 文字
 *
 * @param type 状态类型
 * @param modifier Modifier
 */
@Composable
fun StatusBadge(
    type: BookStatusType,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is passed straight on, so outer size and placement come from the call
    // site, while colour and padding stay fixed inside each badge.
    when (type) {
        BookStatusType.READING -> ReadingBadge(modifier)
        BookStatusType.FINISHED -> FinishedBadge(modifier)
    }
}

/** 在读徽章的蓝色。 */
private val BadgeBrand = Color(0xFF3B82F6)

/** 已读完绿色。 */
private val BadgeEmerald = Color(0xFF22C55E)

/** 在读徽章：半透明蓝色背景 + "在读" 文字。 */
@Composable
private fun ReadingBadge(
    modifier: Modifier,
) {
    // Clipping comes before background, so the 90% opaque blue fills only the pill shape. Padding
    // comes last, so it lies inside the coloured area.
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(BadgeBrand.copy(alpha = 0.9f))
            .padding(horizontal = 6.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 白色小圆点
        Box(
            modifier = Modifier
                .size(6.dp)
                .clip(CircleShape)
                .background(Color.White),
        )
        // The 4dp start padding keeps the label clear of the dot.
        Text(
            text = "在读",
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 4.dp),
        )
    }
}

/** 已读完徽章：半透明绿色背景 + 对勾 + "已读完" 文字。 */
@Composable
private fun FinishedBadge(
    modifier: Modifier,
) {
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(BadgeEmerald.copy(alpha = 0.9f))
            .padding(horizontal = 6.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tick carries its own content description, and the same words also appear as text.
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = "已读完",
            tint = Color.White,
            modifier = Modifier.size(10.dp),
        )
        // The label sits 3dp after the tick, against 4dp after the dot in the reading badge.
        Text(
            text = "已读完",
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 3.dp),
        )
    }
}
