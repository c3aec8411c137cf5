/*
 * A stateless pronunciation row with three parts: an accent toggle chip, the phonetic
 * transcription for the selected accent, and a round play button. The caller owns currentAccent
 * and isPlaying and passes them in. Taps only invoke onAccentSwitch or onPlayAudio, so the display
 * changes only when the caller updates those values and recomposes.
 */
package com.norbelix.reader.ui.screens.vocabulary.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.norbelix.reader.ui.theme.AIPurple

/**
 * 音标栏 — 口音切换 + 音标 + 发音按钮
 */
@Composable
fun PhoneticBar(
    word: String,
    usPhonetic: String?,
    ukPhonetic: String?,
    currentAccent: Accent,
    isPlaying: Boolean,
    onAccentSwitch: () -> Unit,
    onPlayAudio: () -> Unit,
    modifier: Modifier = Modifier
) {
    // 根据当前口音选择显示的音标
    val phonetic = if (currentAccent == Accent.US) usPhonetic else ukPhonetic

    // Keeps chip, transcription and button 12dp apart. When the chosen transcription is null that
    // slot is dropped, and the button follows the chip directly.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // 口音切换按钮
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                .clickable(onClick = onAccentSwitch)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The chip's modifier order matters: clip comes before background and clickable so the
            // fill and ripple follow the 8dp corners, and padding comes after clickable so the
            // padded area is tappable. The label is the enum constant's name, e.g. "US", and shows
            // the current accent rather than the next one.
            Text(
                text = currentAccent.name,
                style = MaterialTheme.typography.labelMedium,
                color = AIPurple,
                fontWeight = FontWeight.Bold
            )
            Icon(
                Icons.Default.SwapHoriz,
                contentDescription = "切换口音",
                modifier = Modifier.size(16.dp),
                tint = AIPurple
            )
        }

        // 音标
        if (phonetic != null) {
            // Any accent other than Accent.US reads ukPhonetic, so selecting US when only
            // ukPhonetic is non-null shows no transcription.
            Text(
                text = phonetic,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
                fontStyle = FontStyle.Italic
            )
        }

        // 发音按钮
        IconButton(
            onClick = onPlayAudio,
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(if (isPlaying) AIPurple else AIPurple.copy(alpha = 0.2f))
        ) {
            // Playing shows a white waveform icon on solid AIPurple, and idle shows an AIPurple
            // speaker on a 20% alpha fill. The button stays clickable while playing, so
            // onPlayAudio decides what a repeat tap does.
            Icon(
                if (isPlaying) Icons.Default.GraphicEq else Icons.Default.VolumeUp,
                contentDescription = "播放发音",
                tint = if (isPlaying) Color.White else AIPurple
            )
        }
    }
}
