/*
 * Renders one dictionary entry as a vertical card. The sections come in a fixed order: headword,
 * US/UK phonetic pills, tag chips, Chinese meanings, English definition, a bulleted list titled
 * 词形变换 built from collocations, and numbered bilingual examples. Each optional section is skipped
 * when its data is null or empty, and most sections add their own trailing gap. The card only
 * reads the shared isPlayingAudio and selectedTab states. Its only outgoing action is a click on a
 * pill, which calls viewModel.playAudio with the word parameter.
 */
package com.norbelix.reader.ui.screens.dictionary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelix.reader.data.model.WordDetail
import com.norbelix.reader.ui.theme.AIPurple
import com.norbelix.reader.ui.theme.AIPurpleLight
import com.norbelix.reader.ui.theme.TextGray

/**
 * 单词详情卡片内容
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.WordDetailCardContent(
    wordData: WordDetail,
    viewModel: WordDetailViewModel,
    word: String,
    isPlayingAudio: State<Boolean>,
    selectedTab: MutableIntState
) {
    // The 24dp padding and start alignment for every section come from this inner Column, which
    // stacks the sections in the order they are written.
    Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.Start) {
            // 单词主体与音标
            Text(
                text = wordData.word,
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black
            )
            
            // This 16dp gap is always added, so when phonetics is null the tags or meanings follow
            // the headword after only 16dp.
            Spacer(modifier = Modifier.height(16.dp))
            
            // 音标区域：垂直堆叠 US/UK
            wordData.phonetics?.let { phonetics ->
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp), 
                    horizontalAlignment = Alignment.Start
                ) {
                    // 美标
                    phonetics.us?.let { us ->
                        if (us.isNotBlank()) {
                            // The US pill is drawn only for a non-null, non-blank symbol. Its
                            // click passes the word parameter rather than wordData.word, together
                            // with the "us" key. Both pills receive the same isPlaying flag, so
                            // the flag does not tell the user which accent is playing.
                            PhoneticPill(
                                label = "US", 
                                symbol = us, 
                                isPlaying = isPlayingAudio.value, 
                                onClick = { viewModel.playAudio(word, "us") }
                            )
                        }
                    }
                    // 英标 (selectedTab 为 1 时不显示)
                    if (selectedTab.intValue != 1) {
                        // selectedTab is read during composition, so a tab change recomposes the
                        // card. When selectedTab is 0 both pills appear, and when it is 1 only the
                        // US pill stays.
                        phonetics.uk?.let { uk ->
                            if (uk.isNotBlank()) {
                                // The UK pill mirrors the US one, with the "uk" key and the same
                                // non-blank check.
                                PhoneticPill(
                                    label = "UK", 
                                    symbol = uk, 
                                    isPlaying = isPlayingAudio.value, 
                                    onClick = { viewModel.playAudio(word, "uk") }
                                )
                            }
                        }
                    }
                }
                
                // This spacer sits inside the phonetics let. It is added whenever phonetics is
                // non-null, even if both symbols are blank and the column above is empty.
                Spacer(modifier = Modifier.height(16.dp))
            }

            // 标签 (Tags)
            val tags = wordData.tags
            // isNullOrEmpty rejects both a null list and an empty one, so no empty FlowRow or
            // stray 24dp gap is produced.
            if (!tags.isNullOrEmpty()) {
                // FlowRow wraps the chips onto further lines, with 8dp gaps along a line and
                // between lines.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Chips follow list order, and a repeated tag shows up as a second chip.
                    tags.forEach { tag ->
                        TagChip(text = tag)
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))
            }

            // 单词释义 (类别+内容)
            wordData.meanings?.let { meanings ->
                if (meanings.isNotEmpty()) {
                    // The heading appears only when at least one meaning exists.
                    SectionTitle("单词释义")
                    // Each meaning becomes a row: an optional part-of-speech badge on the left,
                    // then a text column that takes the remaining width through weight(1f).
                    meanings.forEach { meaning ->
                        Row(
                            modifier = Modifier
                                .padding(vertical = 8.dp)
                                .fillMaxWidth(),
                            verticalAlignment = Alignment.Top
                        ) {
                            // 词性标签
                            meaning.partOfSpeech?.let { pos ->
                                Box(
                                    modifier = Modifier
                                        .background(AIPurpleLight, RoundedCornerShape(4.dp))
                                        .padding(horizontal = 6.dp, vertical = 2.dp)
                                ) {
                                    Text(
                                        text = pos,
                                        fontSize = 11.sp,
                                        color = AIPurple,
                                        fontWeight = FontWeight.Bold,
                                        fontStyle = FontStyle.Italic
                                    )
                                }
                                // This gap is inside the partOfSpeech let, so a meaning without a
                                // part of speech starts its text at the row's left edge.
                                Spacer(modifier = Modifier.width(8.dp))
                            }
                            
                            // 内容
                            Column(
                                modifier = Modifier.weight(1f),
                                horizontalAlignment = Alignment.Start,
                                verticalArrangement = Arrangement.Top
                            ) {
                                // The Chinese text is drawn whenever it is non-null, with no blank
                                // check, unlike the English line below.
                                meaning.cn?.let {
                                    Text(
                                        text = it,
                                        style = MaterialTheme.typography.bodyLarge,
                                        fontWeight = FontWeight.Medium,
                                        color = Color.Black
                                    )
                                }
                                meaning.en?.let {
                                    if (it.isNotBlank()) {
                                        // The 4dp gap is added only together with a non-blank
                                        // English line, so a meaning with Chinese text alone ends
                                        // right after it.
                                        Spacer(modifier = Modifier.height(4.dp))
                                        Text(
                                            text = it, 
                                            style = MaterialTheme.typography.bodyMedium, 
                                            color = TextGray,
                                            fontStyle = FontStyle.Italic
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // This closing gap is added only when the meanings section was drawn.
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }

            // 英文释义
            wordData.definition?.let { def ->
                if (def.isNotBlank()) {
                    SectionTitle("英文释义")
                    // The bottom padding on the text itself supplies the 24dp section gap here
                    // instead of a separate Spacer.
                    Text(
                        text = def,
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.DarkGray,
                        modifier = Modifier.padding(bottom = 24.dp)
                    )
                }
            }

            // 词形变换 (普通列表)
            wordData.collocations?.let { collocations ->
                if (collocations.isNotEmpty()) {
                    // Items are drawn as plain bulleted lines in list order, one row per entry.
                    SectionTitle("词形变换")
                    collocations.forEach { item ->
                        Row(
                            modifier = Modifier.padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The dot is a 6dp circle with 8dp of top padding, so its box is 14dp
                            // tall. The Row then centres that box vertically against the text
                            // beside it.
                            Box(modifier = Modifier.padding(top=8.dp).size(6.dp).background(AIPurpleLight, CircleShape))
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = item,
                                style = MaterialTheme.typography.bodyMedium,
                                color = Color.DarkGray
                            )
                        }
                    }
                    // The 24dp closing gap is added only when the list was non-empty.
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
            
            // 双语例句
            wordData.examples?.let { examples ->
                if (examples.isNotEmpty()) {
                    // No spacer follows this last section; the card ends with the outer 24dp
                    // padding.
                    SectionTitle("双语例句")
                    // The number is index + 1 over the whole list, including examples whose
                    // English is null. If the first example has no English, the next one shown is
                    // labelled "2.".
                    examples.forEachIndexed { index, example ->
                        Column(
                            modifier = Modifier.padding(vertical = 8.dp),
                            horizontalAlignment = Alignment.Start,
                            verticalArrangement = Arrangement.Top
                        ) {
                            // An example with null English shows no numbered line, but its Chinese
                            // can still appear on its own.
                            example.en?.let { 
                                Text(
                                    text = "${index + 1}. $it", 
                                    style = MaterialTheme.typography.bodyLarge, 
                                    color = Color.Black
                                )
                            }
                            example.cn?.let { 
                                // The Chinese translation appears only when it is not blank,
                                // preceded by a 4dp gap.
                                if (it.isNotBlank()) {
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Text(
                                        text = it, 
                                        style = MaterialTheme.typography.bodyMedium, 
                                        color = TextGray
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
}
