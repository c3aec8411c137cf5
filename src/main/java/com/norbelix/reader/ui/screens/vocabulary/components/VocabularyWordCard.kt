/*
 * Renders one vocabulary entry as a tappable card showing an inert round checkbox, the word with
 * its mastery indicator, a strength label chip, and a row of seven small bars filled according to
 * the word's memory strength. VocabularyWordCard reads the word, masteryLevel, memoryStrength and
 * reviewCount from the model. It passes the last two into MemoryStrengthChip, which sorts strength
 * into the same four ranges (up to 2, up to 4, up to 6, above) that pick the bar colors. Those
 * thresholds must stay identical in both places so the chip and the bars agree. The caller
 * supplies the click handler and outer modifier, and the card keeps no state of its own.
 */
package com.norbelix.reader.ui.screens.vocabulary.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.norbelix.reader.data.model.VocabularyWord
import com.norbelix.reader.ui.theme.AIPurple
import com.norbelix.reader.ui.theme.cardBackgroundColor

/**
 * 词汇卡片组件
 */
@Composable
fun VocabularyWordCard(
    word: VocabularyWord,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The whole card is the click target, and onClick is forwarded unchanged.
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = cardBackgroundColor()
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) makes the left group take all remaining width, so the strength bars keep
            // their natural width at the right edge and a long word cannot push them off.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 复选框（预留位置，始终未选中且无操作）
                Checkbox(
                    checked = false,
                    onCheckedChange = {},
                    modifier = Modifier
                        .size(24.dp)
                        .clip(CircleShape),
                    colors = CheckboxDefaults.colors(
                        checkedColor = AIPurple
                    )
                )

                Spacer(modifier = Modifier.width(12.dp))

                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = word.word,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        MasteryIndicator(word.masteryLevel)
                    }

                    Spacer(modifier = Modifier.height(4.dp))

                    // Both strength and review count go to the chip so it can choose between
                    // showing the label alone or the label plus a review count.
                    MemoryStrengthChip(word.memoryStrength, word.reviewCount)
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The first memoryStrength bars are colored and the rest gray; for example,
                // strength 3 gives three orange bars and four gray ones. Strength 0 or below
                // leaves all seven gray, and any value above 7 still shows seven green bars.
                repeat(7) { index ->
                    val color = when {
                        index >= word.memoryStrength -> Color.Gray.copy(alpha = 0.3f)
                        // The color depends on the overall strength, not on the bar index, so all
                        // filled bars share one color.
                        word.memoryStrength <= 2 -> Color(0xFFEF4444) // 新词（红色）
                        word.memoryStrength <= 4 -> Color(0xFFF59E0B) // 学习中（橙色）
                        word.memoryStrength <= 6 -> Color(0xFF3B82F6) // 复习中（蓝色）
                        else -> Color(0xFF10B981) // 已掌握（绿色）
                    }

                    // The 1dp horizontal padding on each side leaves a 2dp-wide, 12dp-tall drawing
                    // area, so the bars render thin with small gaps between them.
                    Canvas(
                        modifier = Modifier
                            .width(4.dp)
                            .height(12.dp)
                            .padding(horizontal = 1.dp)
                    ) {
                        drawRoundRect(
                            color = color,
                            cornerRadius = CornerRadius(2.dp.toPx())
                        )
                    }
                }
            }
        }
    }
}

/**
 * 记忆强度标签
 * 0-2=New(新词/红色), 3-4=Learning(学习中/橙色), 5-6=Reviewing(复习中/蓝色), 7=Mastered(已掌握/绿色)
 */
@Composable
fun MemoryStrengthChip(memoryStrength: Int, reviewCount: Int = 0) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // These ranges match the bar colors. For example, strength 5 passes the up-to-4 check and
        // falls into the up-to-6 range, giving the blue "复习中" chip; negative values land in the
        // first range.
        val (label, bgColor, textColor) = when {
            memoryStrength <= 2 -> Triple("新词", Color(0xFFFEE2E2), Color(0xFFDC2626))
            memoryStrength <= 4 -> Triple("学习中", Color(0xFFFED7AA), Color(0xFFEA580C))
            memoryStrength <= 6 -> Triple("复习中", Color(0xFFDBEAFE), Color(0xFF2563EB))
            else -> Triple("已掌握", Color(0xFFDCFCE7), Color(0xFF16A34A))
        }
        val labelText = if (reviewCount > 0) "复习 ${reviewCount} 次" else "$memoryStrength/7"
        Card(
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = bgColor)
        ) {
            Text(
                text = label,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                color = textColor,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The review count text appears only when reviewCount is positive; otherwise just the
        // colored label is shown.
        if (reviewCount > 0) {
            Text(
                text = labelText,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
