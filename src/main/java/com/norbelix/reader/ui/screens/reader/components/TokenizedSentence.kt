/*
 * Renders one sentence as tappable words. A regex splits the text into letter runs and digit runs,
 * and each is tagged with a "token" string annotation in a remembered AnnotatedString, while the
 * text between them is kept without a tag. ClickableText passes a tap offset, which is looked up
 * against those annotations, and a word found there goes to onWordClick.
 */
package com.norbelix.reader.ui.screens.reader.components

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.norbelix.reader.ui.theme.LocalReaderColorScheme

// Pre-compiled once: matches a full word (Unicode letters) or a run of digits.
private val SentenceTokenRegex = Regex("\\p{L}+|\\p{N}+")

/**
 * 将一整句文本渲染为可点词，整句使用阅读配色的文字色。
 *
 * 用单个 ClickableText：用 AnnotatedString 的 string-annotation 标记每个词，
 * 点击时取点击位置处的词回调 onWordClick。
 */
@Composable
fun TokenizedSentence(
    text: String,
    modifier: Modifier = Modifier,
    onWordClick: (String) -> Unit
) {
    val readerColors = LocalReaderColorScheme.current
    // 整句单色：使用阅读配色的 onBackground
    val color = readerColors.onBackground

    // Rebuilt only when text changes.
    val annotated = remember(text) {
        buildAnnotatedString {
            var cursor = 0
            // For "Hi, 42!" the matches are "Hi" at 0..1 and "42" at 4..5, while ", " and "!" are
            // appended between and after them without a tag.
            for (match in SentenceTokenRegex.findAll(text)) {
                // 词之间的原文（空格、标点等）原样保留
                if (match.range.first > cursor) {
                    append(text.substring(cursor, match.range.first))
                }
                val word = match.value
                pushStringAnnotation(tag = "token", annotation = word)
                withStyle(SpanStyle(color = color)) { append(word) }
                pop()
                // range.last is inclusive, so the cursor moves one past the word's last character.
                cursor = match.range.last + 1
            }
            if (cursor < text.length) append(text.substring(cursor))
        }
    }

    val baseStyle = MaterialTheme.typography.bodyLarge.copy(color = color)
    val onClickImpl = remember(annotated, onWordClick) {
        { offset: Int ->
            val tapped = annotated.getStringAnnotations(tag = "token", start = offset, end = offset)
                .firstOrNull()
            // Taps that find no token annotation, such as on punctuation between words, are
            // ignored.
            if (tapped != null) onWordClick(tapped.item)
        }
    }

    ClickableText(
        text = annotated,
        modifier = modifier,
        style = baseStyle,
        onClick = onClickImpl
    )
}
