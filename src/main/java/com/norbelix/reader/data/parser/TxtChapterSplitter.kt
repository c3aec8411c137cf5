/*
 * Turns a plain-text book into chapters, each a list of text elements headed by its title. split
 * breaks the text into lines and looks for short title-like lines. When it finds two or more, it
 * cuts the book between consecutive title lines. Otherwise it cuts the trimmed text into numbered
 * parts of roughly FALLBACK_CHARS_PER_CHAPTER characters, each ending at a nearby boundary.
 * TxtParagraphSplitter then turns each body into paragraphs.
 */
package com.norbelix.reader.data.parser

import com.norbelix.reader.data.model.BookElement

/**
 * 根据正则识别章节标题并切分章节，章节内容由 [TxtParagraphSplitter] 转为段落。
 */
object TxtChapterSplitter {

    /** 章节标题行匹配：如 第一章、第12回、Chapter 1 等 */
    private val CHAPTER_PATTERN = Regex(
        """^\s*(第\s*[0-9零一二两三四五六七八九十百千万]+\s*[章节回卷集部篇]|Chapter\s*\d+).*"""
    )

    /** 兼容 \r\n、\n、\r */
    private val NEWLINE_SPLIT = Regex("\r\n|\n|\r")

    /** 未识别到任何章节标题时，按字数均分降级切分的单块目标字数 */
    private const val FALLBACK_CHARS_PER_CHAPTER = 10_000

    /** 降级切分时，在硬边界前回退寻找段落/句子安全边界的最大回退字符数 */
    private const val FALLBACK_BACKTRACK_LIMIT = 500

    /** 视为“短行”的字符数上限，候选章节标题需不超过此长度 */
    private const val MAX_TITLE_LINE_LENGTH = 30

    /** 包含章节内容常见标点的字符，出现则不当作章节标题 */
    private val TITLE_REJECT_CHARS = charArrayOf('。', '？', '！', '；')

    fun split(text: String): List<TxtChapter> {
        val lines = text.split(NEWLINE_SPLIT)
        val titleIndices = findChapterStarts(lines)
        // A book with only one detected title also takes the character-count path.
        val rawChapters = if (titleIndices.size <= 1) {
            fallbackSplitByCharCount(text)
        } else {
            splitByStarts(lines, titleIndices)
        }
        return rawChapters.map { raw ->
            TxtChapter(
                title = raw.title,
                elements = buildList {
                    add(BookElement.Text(raw.title, isBold = false))
                    val paragraphs = TxtParagraphSplitter.toParagraphs(raw.body)
                    // If the body holds only blank lines, an empty text element is added, so every
                    // chapter has at least two elements.
                    if (paragraphs.isEmpty()) {
                        add(BookElement.Text("", isBold = false))
                    } else {
                        addAll(paragraphs)
                    }
                }
            )
        }
    }

    /** 从 lines 中识别章节标题行，返回 (行索引, 标题文本) */
    private fun findChapterStarts(lines: List<String>): List<ChapterStart> {
        val result = mutableListOf<ChapterStart>()
        lines.forEachIndexed { index, raw ->
            val trimmed = raw.trim()
            // 候选短行：去首尾空白后长度 1..MAX_TITLE_LINE_LENGTH
            if (trimmed.length !in 1..MAX_TITLE_LINE_LENGTH) return@forEachIndexed
            // 排除含句末/功能性标点（。？！；）的行
            if (trimmed.any { it in TITLE_REJECT_CHARS }) return@forEachIndexed
            // matches needs the whole trimmed line to fit. The trailing .* lets a name follow the
            // number, so "第十二章 风起" qualifies but "第三天" does not.
            if (CHAPTER_PATTERN.matches(trimmed)) {
                result.add(ChapterStart(index, trimmed))
            }
        }
        return result
    }

    private fun splitByStarts(lines: List<String>, starts: List<ChapterStart>): List<RawChapter> {
        val result = mutableListOf<RawChapter>()
        // Lines before the first title become a preface chapter only if they contain
        // non-whitespace.
        val preface = lines.subList(0, starts[0].lineIndex).joinToString("\n")
        if (preface.isNotBlank()) {
            result.add(RawChapter("前言", preface))
        }
        for (i in starts.indices) {
            val start = starts[i]
            val end = if (i + 1 < starts.size) starts[i + 1].lineIndex else lines.size
            // The body runs from the line after the title up to the next title line, or to the
            // end. It is rejoined with \n, so \r\n and \r endings come out as \n.
            val body = lines.subList(start.lineIndex + 1, end).joinToString("\n")
            result.add(RawChapter(start.title, body))
        }
        return result
    }

    /** 未识别到任何章节标题时按字数均分成多段虚拟章节。 */
    private fun fallbackSplitByCharCount(text: String): List<RawChapter> {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) {
            return listOf(RawChapter("第 1 部分", ""))
        }
        val chunks = mutableListOf<RawChapter>()
        var start = 0
        var partIndex = 1
        // For example, 25,000 characters give parts 1 and 2 of up to 10,000 characters each, each
        // possibly shortened by up to 500. Part 3 takes the rest and is never realigned.
        while (start < trimmed.length) {
            var end = (start + FALLBACK_CHARS_PER_CHAPTER).coerceAtMost(trimmed.length)
            // 对齐到最近的安全边界
            if (end < trimmed.length) {
                end = alignToParagraphBoundary(trimmed, start, end)
            }
            val body = trimmed.substring(start, end)
            chunks.add(RawChapter(title = "第 $partIndex 部分", body = body))
            start = end
            partIndex++
        }
        return chunks
    }

    /** 在 [start, targetEnd) 内向前回退寻找段落/句子安全边界（换行或中文标点），找不到则返回 targetEnd。 */
    private fun alignToParagraphBoundary(text: String, start: Int, targetEnd: Int): Int {
        val backtrackStart = (targetEnd - FALLBACK_BACKTRACK_LIMIT).coerceAtLeast(start)
        // This checks characters from targetEnd-1 back to backtrackStart, for example 9,999 down
        // to 9,500 when start is 0. Returning i keeps the boundary character in the current part.
        // Since i > start, every part is non-empty and the caller's loop always advances.
        for (i in targetEnd downTo backtrackStart + 1) {
            val prev = text[i - 1]
            if (prev == '\n' || prev == '\r' || prev == '。' || prev == '！' || prev == '？') {
                return i
            }
        }
        return targetEnd
    }

    private data class ChapterStart(val lineIndex: Int, val title: String)
    private data class RawChapter(val title: String, val body: String)
}
