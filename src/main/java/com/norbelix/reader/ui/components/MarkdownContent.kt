/*
 * Renders a subset of Markdown as Compose UI in two passes. parseMarkdownBlocks walks the lines
 * once and turns them into a flat, ordered list of MdBlock values, using flushParagraph to close
 * any pending paragraph before each structural block. MarkdownContent then maps each block to a
 * Text, a spacer or a heading with an underline bar. renderInline styles the bold, italic and code
 * spans inside headings, list items and paragraphs, while fenced code is shown verbatim.
 */
package com.norbelix.reader.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelix.reader.ui.theme.AIPurple
import kotlin.text.Regex

/**
 * Markdown 渲染组件
 * 支持标题、加粗、斜体、代码、列表
 */
@Composable
fun MarkdownContent(
    markdown: String,
    modifier: Modifier = Modifier,
    fontSize: Float = 16f,
    color: Color = MaterialTheme.colorScheme.onSurface
) {
    // lines() splits on \n, \r\n and \r, so Windows and Unix line endings parse the same way.
    val blocks = parseMarkdownBlocks(markdown.lines())

    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        blocks.forEach { block ->
            when (block) {
                is MdBlock.Heading -> {
                    // With the default 16f, level 1 gives 22.4sp, level 2 gives 19.2sp and levels
                    // 3 to 6 give 17.6sp.
                    val scale = when (block.level) {
                        1 -> 1.4f
                        2 -> 1.2f
                        else -> 1.1f
                    }
                    Column(modifier = Modifier.padding(top = 12.dp, bottom = 4.dp)) {
                        Text(
                            text = renderInline(block.text, color),
                            color = color,
                            fontSize = (fontSize * scale).sp,
                            fontWeight = FontWeight.Bold
                        )
                        // 标题下方紫色线
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(0.3f)
                                .height(2.dp)
                                .background(AIPurple)
                        )
                    }
                }

                is MdBlock.ListItem -> {
                    // Ordered items show the number that was parsed, so a source line "7. x"
                    // displays "7." rather than its position in the list.
                    val prefix = if (block.ordered) "${block.index}." else "•"
                    Text(
                        text = buildAnnotatedString {
                            withStyle(SpanStyle(color = AIPurple, fontWeight = FontWeight.Bold)) {
                                append("$prefix ")
                            }
                            // Appending an AnnotatedString keeps the inline spans, so the purple
                            // marker and the styled body share one Text.
                            append(renderInline(block.text, color))
                        },
                        modifier = Modifier
                            .padding(start = (block.indentLevel * 16).dp, top = 2.dp, bottom = 2.dp),
                        color = color,
                        fontSize = fontSize.sp,
                        lineHeight = (fontSize * 1.6f).sp
                    )
                }

                is MdBlock.CodeBlock -> {
                    // trimIndent strips the indentation the lines have in common and drops the
                    // blank last line left by the trailing newline after each code line.
                    Text(
                        text = block.code.trimIndent(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        color = color.copy(alpha = 0.7f),
                        fontSize = (fontSize * 0.9f).sp,
                        // 代码终端风
                        fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                    )
                }

                is MdBlock.Paragraph -> {
                    // 跳过纯空段落，避免渲染空白行
                    if (block.text.isNotBlank()) {
                        Text(
                            text = renderInline(block.text, color),
                            modifier = Modifier.padding(top = 4.dp, bottom = 4.dp),
                            color = color,
                            fontSize = fontSize.sp,
                            lineHeight = (fontSize * 1.6f).sp
                        )
                    }
                }

                is MdBlock.HRule -> {
                    // A horizontal rule draws no line, only an 8dp gap.
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    }
}

// ===== 内部解析 =====

private fun parseMarkdownBlocks(lines: List<String>): List<MdBlock> {
    val blocks = mutableListOf<MdBlock>()
    // inCode toggles on every fence line; lines go to codeBuffer while it is true and are never
    // checked as headings or lists.
    var inCode = false
    var codeBuffer = StringBuilder()
    var paragraphBuffer = StringBuilder()

    for (line in lines) {
        // 代码块
        if (line.trimStart().startsWith("```")) {
            // Text after the backticks, such as a language tag, is ignored. Opening a fence first
            // flushes the pending paragraph so the block order matches the source.
            if (inCode) {
                blocks.add(MdBlock.CodeBlock(codeBuffer.toString()))
                codeBuffer.clear()
                inCode = false
            } else {
                flushParagraph(paragraphBuffer, blocks)
                inCode = true
            }
            continue
        }
        if (inCode) {
            codeBuffer.append(line).append('\n')
            continue
        }

        val trimmed = line.trim()
        // 分隔线
        if (trimmed == "***" || trimmed == "---" || trimmed == "___") {
            flushParagraph(paragraphBuffer, blocks)
            blocks.add(MdBlock.HRule)
            continue
        }

        // 标题
        val headingMatch = Regex("^\\s*(#{1,6})\\s+(.+)$").find(line)
        // A heading needs 1 to 6 hashes followed by whitespace. "#Title" and "####### x" both fail
        // the match and become paragraph text.
        if (headingMatch != null) {
            flushParagraph(paragraphBuffer, blocks)
            blocks.add(MdBlock.Heading(headingMatch.groupValues[1].length, headingMatch.groupValues[2].trim()))
            continue
        }

        // 无序列表（支持多级缩进）
        val ulMatch = Regex("^\\s*([-*+•—–－])\\s+(.+)$").find(line)
        if (ulMatch != null) {
            flushParagraph(paragraphBuffer, blocks)
            val content = ulMatch.groupValues[2].trim()
            // The whole match starts at the beginning of the line, so its leading whitespace is
            // the indent. Two characters make one level: 4 spaces give level 2, 3 spaces give
            // level 1, and a tab counts as one character.
            val indentLevel = (ulMatch.groupValues[0].takeWhile { it.isWhitespace() }.length) / 2
            blocks.add(MdBlock.ListItem(content, false, 0, indentLevel))
            continue
        }

        // 有序列表（支持多级缩进）
        val olMatch = Regex("^\\s*(\\d+)[.、]\\s*(.+)$").find(line)
        // Unordered items are tried first. The space after '.' or '、' is optional, so "1.item"
        // matches, and "2.5 kg" becomes item 2 with the text "5 kg".
        if (olMatch != null) {
            flushParagraph(paragraphBuffer, blocks)
            val content = olMatch.groupValues[2].trim()
            // toIntOrNull returns null for a digit run too large for Int, so such a number shows
            // as 1.
            val num = olMatch.groupValues[1].toIntOrNull() ?: 1
            val indentLevel = (olMatch.groupValues[0].takeWhile { it.isWhitespace() }.length) / 2
            blocks.add(MdBlock.ListItem(content, true, num, indentLevel))
            continue
        }

        // 空行 → 段落分隔
        if (line.isBlank()) {
            flushParagraph(paragraphBuffer, blocks)
            continue
        }

        // 普通文本 → 累积段落
        if (paragraphBuffer.isNotEmpty()) paragraphBuffer.append("\n")
        paragraphBuffer.append(line)
    }

    // 结尾
    if (inCode) blocks.add(MdBlock.CodeBlock(codeBuffer.toString()))
    flushParagraph(paragraphBuffer, blocks)
    return blocks
}

private fun flushParagraph(buffer: StringBuilder, blocks: MutableList<MdBlock>) {
    // The buffer is cleared only when something was added, and the stored text is trimmed.
    if (buffer.isNotBlank()) {
        blocks.add(MdBlock.Paragraph(buffer.toString().trim()))
        buffer.clear()
    }
}

private fun renderInline(text: String, baseColor: Color): AnnotatedString {
    return buildAnnotatedString {
        // The alternatives are tried in order: ***, then **, then *, then a backtick. The
        // backreference makes each span close with the same delimiter, and the lazy .+? takes the
        // shortest content, so "**a** b **c**" gives two bold spans rather than one. Unpaired
        // markers stay as literal text.
        val boldItalic = Regex("(\\*\\*\\*)(.+?)\\1|(\\*\\*)(.+?)\\3|(\\*)(.+?)\\5|(`)(.+?)\\7")
        var pos = 0
        // pos marks the end of the text already emitted, and findAll returns non-overlapping
        // matches from left to right.
        boldItalic.findAll(text).forEach { m ->
            if (m.range.first > pos) append(text.substring(pos, m.range.first))
            when {
                // Exactly one delimiter group (1, 3, 5 or 7) is set per match, and the span text
                // is in the following even-numbered group.
                m.groups[1] != null -> {
                    pushStyle(SpanStyle(color = baseColor, fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic))
                    append(m.groupValues[2]); pop()
                }
                m.groups[3] != null -> {
                    pushStyle(SpanStyle(color = baseColor, fontWeight = FontWeight.Bold))
                    append(m.groupValues[4]); pop()
                }
                m.groups[5] != null -> {
                    pushStyle(SpanStyle(color = baseColor, fontStyle = FontStyle.Italic))
                    append(m.groupValues[6]); pop()
                }
                m.groups[7] != null -> {
                    // Inline code uses the same 70% alpha and monospace font as code blocks.
                    pushStyle(SpanStyle(color = baseColor.copy(alpha = 0.7f), fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace))
                    append(m.groupValues[8]); pop()
                }
            }
            pos = m.range.last + 1
        }
        // Any text after the last match, or the whole string if nothing matched, is copied
        // unstyled.
        if (pos < text.length) append(text.substring(pos))
    }
}
