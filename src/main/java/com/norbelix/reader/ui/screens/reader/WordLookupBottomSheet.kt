/*
 * Shows a modal bottom sheet for a looked-up word, picking its content from WordLookupState.
 * Hidden draws nothing and Loading draws a spinner. Success draws the full entry, while NotFound
 * and Error draw a short message with a close button, plus a retry button for Error. For Success,
 * local data takes priority over remote data, and the word's pronunciation is requested once per
 * word through onPlayAudio. The scrollable body is built by WordDetailContent, which stacks
 * sections under SectionTitle headers. Every user action goes back to the caller through
 * callbacks, so the playing and added flags only change when the caller passes new values.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.BookmarkAdded
import androidx.compose.material.icons.outlined.BookmarkAdd
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelix.reader.data.model.WordDetail
import com.norbelix.reader.ui.theme.AIPurple
import com.norbelix.reader.ui.theme.LocalReaderColorScheme

import kotlinx.coroutines.launch

/**
 * Fill of the vocabulary button while the word is not yet added; once added, the button switches
 * to a fixed gray.
 */
private val DarkButtonColor = Color(0xFF4C3B73)
/**
 * Shared light tint for the part-of-speech tags and the bullet dots in the collocation list.
 */
private val AIPurpleLight = Color(0xFFEDE9FE)

/**
 * 查词面板 — 底部弹窗
 *
 * 中文释义置顶，英文定义次之，右上角加入生词本按钮
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WordLookupBottomSheet(
    state: WordLookupState,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    onNavigateToDetail: (word: String) -> Unit,
    isPlayingAudio: Boolean = false,
    onPlayAudio: (word: String, accent: String) -> Unit = { _, _ -> },
    isAddedToVocabulary: Boolean = false,
    onAddToVocabulary: (word: String) -> Unit = {}
) {
    // Reader theme colors; every branch uses background for the sheet and secondaryText for muted
    // text.
    val colorScheme = LocalReaderColorScheme.current
    // Created before the when, so it occupies the same slot whatever the state is. The detail
    // button uses it to animate the sheet closed before navigating.
    val sheetState = rememberModalBottomSheetState()
    // Scope tied to this composable, used only to launch sheetState.hide() from the detail
    // button's click handler.
    val scope = androidx.compose.runtime.rememberCoroutineScope()

    // Every state except Hidden builds its own ModalBottomSheet with the same shape and color, and
    // each forwards dismiss gestures to onDismiss. The sheet stays on screen for as long as the
    // caller passes a non-Hidden state.
    when (state) {
        is WordLookupState.Hidden -> return

        is WordLookupState.Loading -> {
            // The loading sheet has no buttons; swiping it away or tapping outside still calls
            // onDismiss.
            ModalBottomSheet(
                onDismissRequest = onDismiss,
                sheetState = sheetState,
                shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                containerColor = colorScheme.background
            ) {
                // The 64dp vertical padding gives the loading sheet a fixed height around the
                // spinner and its label.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 64.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = AIPurple)
                        Spacer(modifier = Modifier.height(16.dp))
                        Text("查询中...", color = colorScheme.secondaryText)
                    }
                }
            }
        }

        is WordLookupState.Success -> {
            // Local detail wins over remote. If both are null, the function returns without
            // drawing a sheet, so that Success looks the same as Hidden.
            val detail = state.localData ?: state.remoteData ?: return
            // 自动播放发音（优先美音）
            LaunchedEffect(state.word) {
                // Keyed on the word, so this runs when a word is first shown and again only when
                // the word changes, not on recomposition or when isPlayingAudio flips. The accent
                // is "us" whenever a US phonetic object is non-null, even if it is blank; for
                // example, phonetics = null yields "uk".
                onPlayAudio(state.word, if (detail.phonetics?.us != null) "us" else "uk")
            }
            ModalBottomSheet(
                onDismissRequest = onDismiss,
                sheetState = sheetState,
                shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                containerColor = colorScheme.background
            ) {
                // Holds the header, the phonetics and the body; only the inner body column
                // scrolls, so the word and the add button stay in view.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 16.dp)
                ) {
                    // ═══ 顶部：单词 + 加入生词本按钮 ═══
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives a long word the remaining width to wrap in, keeping the
                        // add button at its own size on the right.
                        Text(
                            text = detail.word,
                            modifier = Modifier.weight(1f),
                            color = colorScheme.onBackground,
                            fontSize = 32.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // Passes state.word, the word that was looked up, rather than detail.word,
                        // which is the one displayed.
                        AddToVocabularyButton(
                            isAdded = isAddedToVocabulary,
                            onClick = { onAddToVocabulary(state.word) }
                        )
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // ═══ 音标行 ═══
                    val us = detail.phonetics?.us
                    // The US transcription is preferred, and the whole phonetics block renders
                    // only when that chosen value is non-blank.
                    val uk = detail.phonetics?.uk
                    val phonetic = us ?: uk
                    if (!phonetic.isNullOrBlank()) {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The first line shows the US transcription, or falls back to the
                                // UK one when no US value exists.
                                Text(
                                    text = "US:[${us ?: phonetic}]",
                                    modifier = Modifier.weight(1f),
                                    color = colorScheme.secondaryText,
                                    fontSize = 16.sp,
                                    fontFamily = androidx.compose.ui.text.font.FontFamily.Serif
                                )
                                // Uses the same accent rule as the auto-play above. The background
                                // and tint follow isPlayingAudio, so the button reflects playback
                                // only while the caller keeps that flag current.
                                IconButton(
                                    onClick = { onPlayAudio(state.word, if (us != null) "us" else "uk") },
                                    modifier = Modifier
                                        .size(36.dp)
                                        .background(
                                            color = if (isPlayingAudio) AIPurple else AIPurple.copy(alpha = 0.2f),
                                            shape = androidx.compose.foundation.shape.CircleShape
                                        )
                                ) {
                                    Icon(
                                        imageVector = Icons.AutoMirrored.Filled.VolumeUp,
                                        contentDescription = null,
                                        modifier = Modifier.size(20.dp),
                                        tint = if (isPlayingAudio) Color.White else AIPurple
                                    )
                                }
                            }
                            // A separate UK line appears only when a US line was also shown; when
                            // us is null, the UK value already filled the first line and is not
                            // repeated.
                            if (!uk.isNullOrBlank()) {
                                if (us != null) {
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Text(
                                        text = "UK:[$uk]",
                                        modifier = Modifier.fillMaxWidth(),
                                        color = colorScheme.secondaryText,
                                        fontSize = 16.sp,
                                        fontFamily = androidx.compose.ui.text.font.FontFamily.Serif
                                    )
                                }
                            }
                            // Gap between the phonetics block and the scrollable body; it sits
                            // inside the conditional, so there is no gap when the block is absent.
                            Spacer(modifier = Modifier.height(12.dp))
                        }
                    }

                    // ═══ 词义内容 ═══
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                    ) {
                        // Each section inside renders only when its data is present, so a sparse
                        // entry can leave the body empty apart from the detail button.
                        WordDetailContent(detail)

                        Spacer(modifier = Modifier.height(16.dp))

                        // 查看详情按钮
                        TextButton(
                            onClick = {
                                scope.launch { sheetState.hide() }
                                    .invokeOnCompletion {
                                        // Runs in invokeOnCompletion, after the hide animation
                                        // ends or is cancelled, so the sheet slides away before
                                        // the detail screen opens. Navigation fires first and
                                        // onDismiss follows.
                                        onNavigateToDetail(state.word)
                                        onDismiss()
                                    }
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(
                                "查看详情",
                                color = AIPurple,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                        // Bottom gap so the detail button is not flush with the sheet's edge when
                        // scrolled to the end.
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                }
            }
        }

        is WordLookupState.NotFound -> {
            // NotFound offers only a close button and no retry.
            ModalBottomSheet(
                onDismissRequest = onDismiss,
                sheetState = sheetState,
                shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                containerColor = colorScheme.background
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("未找到该单词", color = colorScheme.onBackground, style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("请尝试其他单词", color = colorScheme.secondaryText, style = MaterialTheme.typography.bodyMedium)
                    Spacer(modifier = Modifier.height(24.dp))
                    // The single-button row keeps the same layout and spacing as the error panel's
                    // two-button row.
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        TextButton(onClick = onDismiss) { Text("关闭", color = colorScheme.secondaryText) }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }

        is WordLookupState.Error -> {
            // Error panel; state.message supplies the explanation text.
            ModalBottomSheet(
                onDismissRequest = onDismiss,
                sheetState = sheetState,
                shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                containerColor = colorScheme.background
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("查询失败", color = colorScheme.onBackground, style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(8.dp))
                    // Centered, because the message can be longer than a single line.
                    Text(state.message, color = colorScheme.secondaryText, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                    Spacer(modifier = Modifier.height(24.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        TextButton(onClick = onDismiss) { Text("关闭", color = colorScheme.secondaryText) }
                        // Retry calls only onRetry and does not dismiss, so the sheet stays open
                        // and shows whatever state the caller provides next.
                        Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = AIPurple)) { Text("重试") }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
}

// ═══════════════════════════════════════════════════
// 加入生词本按钮
// ═══════════════════════════════════════════════════

@Composable
private fun AddToVocabularyButton(
    isAdded: Boolean,
    onClick: () -> Unit
) {
    // Disabled once isAdded is true, so this button cannot send the same word twice. In that state
    // the disabled colors apply: a gray fill with black content.
    Button(
        onClick = onClick,
        enabled = !isAdded,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isAdded) Color(0xFFD1D5DB) else DarkButtonColor,
            contentColor = Color.White,
            disabledContainerColor = Color(0xFFD1D5DB),
            disabledContentColor = Color.Black
        ),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
    ) {
        // A filled icon marks an added word and an outlined icon an addable one, alongside the
        // label change below.
        Icon(
            imageVector = if (isAdded) Icons.Filled.BookmarkAdded else Icons.Outlined.BookmarkAdd,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            if (isAdded) "已加入" else "加入生词本",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

// ═══════════════════════════════════════════════════
// 词义内容
// ═══════════════════════════════════════════════════

@Composable
private fun WordDetailContent(detail: WordDetail) {
    // Sections appear in a fixed order: meanings, English definition, collocations, then examples.
    // Each is skipped when its data is null or empty.
    val colorScheme = LocalReaderColorScheme.current

    // 单词释义（中文置顶）
    detail.meanings?.let { meanings ->
        if (meanings.isNotEmpty()) {
            // This header, like each section header here, is drawn only when the list is non-null
            // and non-empty.
            SectionTitle("单词释义")
            for (meaning in meanings) {
                // One row per meaning. The part-of-speech tag and its 8dp gap sit inside the let,
                // so a meaning without one starts flush left.
                Row(
                    modifier = Modifier
                        .padding(vertical = 8.dp)
                        .fillMaxWidth()
                ) {
                    // 词性标签
                    meaning.partOfSpeech?.let { pos ->
                        Box(
                            modifier = Modifier
                                .background(AIPurpleLight, RoundedCornerShape(4.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                pos,
                                color = AIPurple,
                                fontSize = 11.sp,
                                fontStyle = androidx.compose.ui.text.font.FontStyle.Italic,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // The gap exists only when a tag was drawn.
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    // 释义内容
                    Column(modifier = Modifier.weight(1f)) {
                        // cn is shown whenever it is non-null, even if blank, while en below is
                        // skipped when blank, and its 4dp spacer is skipped with it.
                        meaning.cn?.let {
                            Text(it, color = colorScheme.onBackground, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
                        }
                        meaning.en?.let {
                            if (it.isNotBlank()) {
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(it, color = colorScheme.secondaryText, fontStyle = androidx.compose.ui.text.font.FontStyle.Italic, style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                }
            }
            // 24dp after each section. The definition section reaches the same gap through bottom
            // padding on its text.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }

    // 英文定义
    detail.definition?.let {
        // Blank definitions are skipped entirely, header included.
        if (it.isNotBlank()) {
            SectionTitle("英文释义")
            Text(
                text = it,
                modifier = Modifier.padding(bottom = 24.dp),
                color = colorScheme.secondaryText,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    // 词形变换
    detail.collocations?.let { cols ->
        if (cols.isNotEmpty()) {
            SectionTitle("词形变换")
            for (col in cols) {
                Row(
                    modifier = Modifier.padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The box is 14dp tall (8dp top padding plus the 6dp dot) and is centered in
                    // the row, so the dot itself sits 4dp below the row's center line.
                    Box(
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .size(6.dp)
                            .background(AIPurpleLight, androidx.compose.foundation.shape.CircleShape)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(col, color = colorScheme.secondaryText, style = MaterialTheme.typography.bodyMedium)
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
        }
    }

    // 双语例句
    detail.examples?.let { examples ->
        if (examples.isNotEmpty()) {
            SectionTitle("双语例句")
            // Numbering comes from the list index plus one, counting every example. If an example
            // has no English text, its number is skipped but the next one still advances; for
            // example, [en = null, en = "b"] shows only "2. b".
            for ((idx, ex) in examples.withIndex()) {
                Column(modifier = Modifier.padding(vertical = 8.dp)) {
                    // Only the English line carries the number, and the Chinese line follows it
                    // without one.
                    ex.en?.let { Text("${idx + 1}. $it", color = colorScheme.onBackground, style = MaterialTheme.typography.bodyLarge) }
                    ex.cn?.let {
                        if (it.isNotBlank()) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(it, color = colorScheme.secondaryText, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Common header style for WordDetailContent's sections; the 12dp bottom padding separates the
 * title from the section's first item.
 */
@Composable
private fun SectionTitle(title: String) {
    val colorScheme = LocalReaderColorScheme.current
    Text(
        text = title,
        modifier = Modifier.padding(bottom = 12.dp),
        color = colorScheme.secondaryText,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}
