/*
 * Shows a word with its candidate definitions as tappable cards and reports whether the tapped
 * card was the correct one. Two remembered states, the selected index and an answered flag, drive
 * the screen: a tap records the index, locks every card and calls onAnswer with the result. While
 * answered, card backgrounds animate to reveal the correct card and any wrong pick, and a timed
 * effect clears both states after 1.5 seconds so the options can be answered again.
 */
package com.norbelix.reader.ui.screens.vocabulary.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun MultipleChoiceMode(
    word: String,
    correctDefinition: String,
    options: List<String>,
    onAnswer: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    var selectedIndex by remember { mutableIntStateOf(-1) }
    var isAnswered by remember { mutableStateOf(false) }
    // indexOf gives the first matching position, or -1 when correctDefinition is not among
    // options; in that case no card counts as correct and every tap reports false.
    val correctIndex = options.indexOf(correctDefinition)

    Column(
        modifier = modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(word, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        Text("请选择正确的释义", color = Color.Gray, fontSize = 14.sp)

        Spacer(Modifier.height(16.dp))

        options.forEachIndexed { index, option ->
            val isSelected = selectedIndex == index
            val isCorrect = index == correctIndex
            // Branches are checked in order: once answered, the correct card turns green even if
            // it was not tapped, a wrongly chosen card turns red, and the rest stay light gray.
            val bgColor by animateColorAsState(
                when {
                    !isAnswered && isSelected -> Color(0xFFE3F2FD)
                    isAnswered && isCorrect -> Color(0xFFC8E6C9)
                    isAnswered && isSelected && !isCorrect -> Color(0xFFFFCDD2)
                    else -> Color(0xFFF5F5F5)
                },
                label = "bgColor"
            )

            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(enabled = !isAnswered) {
                        selectedIndex = index
                        isAnswered = true
                        onAnswer(index == correctIndex)
                    },
                shape = RoundedCornerShape(12.dp),
                color = bgColor
            ) {
                Text(
                    option,
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }

        if (isAnswered) {
            // Reset the question shortly after an answer is given
            LaunchedEffect(Unit) {
                // The effect exists only while isAnswered is true; clearing it below removes the
                // effect from composition, so the next answer launches a fresh one.
                delay(1500)
                selectedIndex = -1
                isAnswered = false
            }
        }
    }
}
