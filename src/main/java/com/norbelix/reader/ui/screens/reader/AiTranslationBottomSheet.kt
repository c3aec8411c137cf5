/*
 * Shows an AI translation of a selected sentence in a modal bottom sheet and switches the sheet's
 * body among loading, streaming and error views according to AiTranslationState. The entry
 * composable returns early for Hidden and builds a sheet state whose hide check reads the sheet's
 * own offset through a holder that is filled after composition. It then shows the sentence row
 * above whichever body fits the state. Streaming text is split at its last newline, so finished
 * lines render as Markdown and the trailing partial line stays plain text. Every user action is
 * passed back out through callbacks; besides the sheet, holder and scroll state, nothing here
 * keeps state.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VolumeUp
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelix.reader.data.model.AiStreamErrorCode
import com.norbelix.reader.ui.components.MarkdownContent
import com.norbelix.reader.ui.screens.reader.components.TokenizedSentence
import com.norbelix.reader.ui.theme.AIPurple
import com.norbelix.reader.ui.theme.LocalReaderColorScheme
import com.norbelix.reader.util.TtsManager
import com.norbelix.reader.util.localTtsManager

/**
 * AI 翻译底部弹出卡片
 * 使用 ModalBottomSheet 原生组件，支持流式输出
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AiTranslationBottomSheet(
    state: AiTranslationState,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    onRegenerate: () -> Unit,
    selectedModel: String,
    onModelSelected: (String) -> Unit,
    onSpeak: () -> Unit,
    isPlaying: Boolean,
    onWordClick: (String) -> Unit,
    ttsManager: TtsManager = localTtsManager(),
    isMember: Boolean = true,
    onPremiumClickBlocked: () -> Unit = {},
    onNavigateToMembership: () -> Unit = {}
) {
    // For Hidden nothing is composed, so the sheet leaves the composition at once instead of
    // animating out. The later Hidden branches only keep the when expressions exhaustive.
    if (state == AiTranslationState.Hidden) return

    // 关闭阈值：从底部超过屏幕 80% 也触发关闭
    val configuration = LocalConfiguration.current
    // Screen height converted from dp to pixels, because requireOffset reports pixels; the 80%
    // limit below is compared in this unit.
    val screenHeightPx = with(LocalDensity.current) { configuration.screenHeightDp.dp.toPx() }
    // The confirmValueChange lambda is created before sheetState exists, so it cannot name it
    // directly. It reads this holder instead, which the SideEffect below fills; until the first
    // composition commits, the holder is null.
    val sheetStateHolder = remember { androidx.compose.runtime.mutableStateOf<androidx.compose.material3.SheetState?>(null) }

    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false,
        confirmValueChange = { value ->
            when (value) {
                SheetValue.Hidden -> {
                    // 完全消失的阈值：从底部超过屏幕 80% 才触发关闭
                    val currentSheet = sheetStateHolder.value
                    // requireOffset throws if the sheet has not been laid out yet. runCatching
                    // turns that case, and a null holder, into Float.MAX_VALUE, which clears the
                    // 80% test, so such a hide is allowed.
                    val currentOffset = currentSheet?.runCatching { requireOffset() }?.getOrDefault(Float.MAX_VALUE) ?: Float.MAX_VALUE
                    // The offset is the sheet's top edge measured from the top of the screen. On a
                    // 2400 px screen the limit is 1920 px: a drag ending at offset 2000 closes the
                    // sheet, and at offset 1500 the hide is refused and the sheet stays put. A hide
                    // asked for while the sheet is at rest, such as a tap outside it, is allowed.
                    (currentSheet != null && currentSheet.currentValue == currentSheet.targetValue) ||
                        currentOffset > screenHeightPx * 0.8f
                }
                // 50% 和 100% 之间自由滑动，不触发关闭
                SheetValue.PartiallyExpanded,
                SheetValue.Expanded -> true
            }
        }
    )
    // 非 Composable 作用域中访问 setter，通过 SideEffect 保存引用
    androidx.compose.runtime.SideEffect {
        // SideEffect runs after each successful composition, so the holder points at the current
        // sheet state before any drag can reach confirmValueChange.
        sheetStateHolder.value = sheetState
    }
    // Reader colour scheme supplying the sheet background and the text colours used throughout the
    // sheet.
    val colors = LocalReaderColorScheme.current

    // The sentence is extracted once so the top row shows it in every visible state; the empty
    // string for Hidden is never used because of the early return.
    val sentence = when (state) {
        is AiTranslationState.Loading -> state.sentence
        is AiTranslationState.Streaming -> state.sentence
        is AiTranslationState.Error -> state.sentence
        AiTranslationState.Hidden -> ""
    }

    // Dismissal is only reported through onDismiss and this code does not change state itself, so
    // the sheet stays composed until the caller passes Hidden.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = colors.background
    ) {
        // fillMaxHeight lets the column take the whole sheet height, while imePadding and
        // navigationBarsPadding keep its content above the keyboard and the navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .imePadding()
                .navigationBarsPadding()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 划线句子行（TokenizedSentence + 喇叭按钮）- 放在最顶部
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // weight(1f) gives the sentence all the width left over by the speaker button;
                // tapped words go straight to onWordClick.
                TokenizedSentence(
                    text = sentence,
                    onWordClick = onWordClick,
                    modifier = Modifier
                        .weight(1f)
                        .drawBehind {
                            // drawBehind is applied before the padding, so it draws on the
                            // unpadded bounds: a 3 dp purple bar at x = 0 spanning the sentence's
                            // full height. The 15 dp start padding that follows moves the text
                            // clear of the bar.
                            drawLine(
                                color = AIPurple,
                                start = Offset(0f, 0f),
                                end = Offset(0f, size.height),
                                strokeWidth = 3.dp.toPx()
                            )
                        }
                        .padding(start = 15.dp)
                )
                // The click only forwards to onSpeak; the tint turns AIPurple while isPlaying is
                // true and shows playback state without changing it.
                IconButton(onClick = onSpeak) {
                    Icon(
                        imageVector = Icons.Outlined.VolumeUp,
                        contentDescription = "朗读句子",
                        tint = if (isPlaying) AIPurple else colors.secondaryText
                    )
                }
            }
            Spacer(Modifier.height(16.dp))

            // Each visible state maps to exactly one body below the sentence row.
            when (state) {
                is AiTranslationState.Loading -> LoadingContent(state.sentence, onSpeak, isPlaying)
                is AiTranslationState.Streaming -> StreamingContent(
                    content = state.content,
                    isComplete = state.isComplete,
                    selectedModel = selectedModel,
                    onModelSelected = onModelSelected,
                    onRegenerate = onRegenerate,
                    isMember = isMember,
                    onPremiumClickBlocked = onPremiumClickBlocked
                )
                is AiTranslationState.Error -> ErrorContent(
                    state.message, state.code, onRetry, onDismiss,
                    onNavigateToMembership = onNavigateToMembership
                )
                // Unreachable after the early return; present only to make the when exhaustive.
                AiTranslationState.Hidden -> {}
            }
        }
    }
}

@Composable
private fun LoadingContent(
    sentence: String,
    onSpeak: () -> Unit,
    isPlaying: Boolean
) {
    val colors = LocalReaderColorScheme.current
    // Centred spinner and label, followed by the sentence again in italics with a second speak
    // button that shares onSpeak and isPlaying with the top row.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // AI 思考中
        CircularProgressIndicator(
            modifier = Modifier.size(40.dp),
            color = AIPurple,
            strokeWidth = 3.dp
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = "AI 翻译中...",
            color = colors.secondaryText,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.height(8.dp))
        // 显示正在翻译的句子和朗读按钮
        androidx.compose.foundation.layout.Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The text is capped at two lines, and weight(1f, fill = false) lets a long sentence
            // shrink to leave room for the button without stretching a short one across the row.
            Text(
                text = sentence,
                color = colors.secondaryText,
                fontStyle = FontStyle.Italic,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.weight(1f, fill = false)
            )
            Spacer(Modifier.width(8.dp))
            IconButton(onClick = onSpeak) {
                Icon(
                    imageVector = Icons.Outlined.VolumeUp,
                    contentDescription = "朗读句子",
                    tint = if (isPlaying) AIPurple else colors.secondaryText
                )
            }
        }
    }
}

/**
 * 流式输出内容区域
 * 与精析共用 AnalysisToolbarRow
 */
@Composable
private fun StreamingContent(
    content: String,
    isComplete: Boolean,
    selectedModel: String,
    onModelSelected: (String) -> Unit,
    onRegenerate: () -> Unit,
    isMember: Boolean = true,
    onPremiumClickBlocked: () -> Unit = {}
) {
    val colors = LocalReaderColorScheme.current
    // The whole body scrolls, including the toolbar, which receives isComplete, so long output
    // pushes the toolbar off screen along with everything else.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 与精析共用工具栏
        AnalysisToolbarRow(
            selectedModel,
            onModelSelected,
            onRegenerate,
            isComplete,
            isMember,
            onPremiumClickBlocked
        )

        Spacer(Modifier.height(16.dp))

        // 标签
        Text(
            text = "AI 生成",
            color = colors.secondaryText,
            style = MaterialTheme.typography.labelSmall
        )
        Spacer(Modifier.height(6.dp))

        // 流式内容 — 完成后按Markdown渲染，流式中已完成段落按Markdown渲染
        val currentContent = content
        // With empty content no text is drawn, so early in a stream only the label and the
        // blinking cursor appear.
        if (currentContent.isNotEmpty()) {
            if (isComplete) {
                MarkdownContent(
                    markdown = currentContent,
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = 16f,
                    color = colors.onBackground
                )
            } else {
                // 流式中：最后一个换行符之前按 Markdown 渲染，其余为纯文本
                val lastNewline = currentContent.lastIndexOf('\n')
                // For "Hello\nWor", lastNewline is 5: "Hello\n" is rendered as Markdown and "Wor"
                // as plain Text. Markdown syntax on the line still being written therefore shows
                // raw until its newline arrives.
                if (lastNewline >= 0) {
                    val stable = currentContent.substring(0, lastNewline + 1)
                    val unstable = currentContent.substring(lastNewline + 1)
                    MarkdownContent(
                        markdown = stable,
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 16f,
                        color = colors.onBackground
                    )
                    // When the content ends with a newline, unstable is empty and no extra Text is
                    // added.
                    if (unstable.isNotEmpty()) {
                        Text(
                            text = unstable,
                            color = colors.onBackground,
                            fontSize = 16.sp
                        )
                    }
                } else {
                    // No newline has arrived yet, so the whole partial answer is shown as plain
                    // text.
                    Text(
                        text = currentContent,
                        color = colors.onBackground,
                        fontSize = 16.sp
                    )
                }
            }
        }

        // 光标动画（流式中）
        if (!isComplete) {
            // The transition exists only while streaming and leaves the composition as soon as
            // isComplete becomes true. Alpha falls from 1 to 0 over 530 ms and then climbs back,
            // one blink per 1060 ms.
            val infiniteTransition = rememberInfiniteTransition(label = "translate-cursor")
            val alpha = infiniteTransition.animateFloat(
                initialValue = 1f, targetValue = 0f,
                animationSpec = infiniteRepeatable(
                    animation = tween(530),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "translate-cursorAlpha"
            ).value
            // The cursor is a separate Text inside the Column, so it blinks on its own line below
            // the content rather than at the end of the last word.
            Text(
                text = "▍",
                color = AIPurple.copy(alpha = alpha),
                fontSize = 16.sp
            )
        }
    }
}

@Composable
private fun ErrorContent(
    message: String,
    code: AiStreamErrorCode,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    onNavigateToMembership: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The message is shown as received, centred and in red, for every error code.
        Text(
            text = message, color = Color.Red,
            textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.height(16.dp))
        // VIP_REQUIRED and VIP_EXPIRED replace retry with a membership button; expired shows a
        // renewal label and required shows an activation label, and both call
        // onNavigateToMembership.
        val needsMembership = code == AiStreamErrorCode.VIP_REQUIRED || code == AiStreamErrorCode.VIP_EXPIRED
        if (needsMembership) {
            TextButton(onClick = onNavigateToMembership) {
                Text(
                    if (code == AiStreamErrorCode.VIP_EXPIRED) "去续费" else "去开通",
                    color = AIPurple
                )
            }
            TextButton(onClick = onDismiss) { Text("关闭") }
        } else {
            // Every other code offers retry, which only calls onRetry, beside a close button that
            // calls onDismiss.
            TextButton(onClick = onRetry) { Text("重试") }
            TextButton(onClick = onDismiss) { Text("关闭") }
        }
    }
}
