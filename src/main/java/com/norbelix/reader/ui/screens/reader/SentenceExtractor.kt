/*
 * Turns chapter elements into sentence-level text for the reader. buildSnapshot joins a chapter's
 * Text elements into one string and records where each paragraph starts and which element it came
 * from. scanSentenceAround widens a word range outward to the nearest real terminators and returns
 * the trimmed sentence. Both depend on isRealTerminator, which rejects a '.' in abbreviations,
 * initials, numbers and ellipses, while the three full-width marks always end a sentence.
 */
package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.data.model.BookElement

/**
 * 句子切分与判定工具。
 */
object SentenceExtractor {

    private const val PARAGRAPH_SEPARATOR = "\n\n"

    /** 句子终结符集合 */
    val SENTENCE_TERMINATORS = charArrayOf('.', '!', '?', '。', '！', '？')

    /** 常见英文缩写白名单 —— 末尾的 '.' 不结束句子 */
    private val ABBREVIATIONS = setOf(
        "Mr", "Mrs", "Ms", "Mx", "Dr", "Prof", "Capt", "Gen", "Gov", "Lt",
        "Col", "Maj", "Sgt", "Hon", "Rev", "Pres", "Supt", "Jan", "Feb",
        "Mar", "Apr", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec", "Inc",
        "Ltd", "Corp", "Co", "Bros", "St", "Ave", "Blvd", "Rd", "Mt", "Ft",
        "Ph", "Th", "etc", "vs", "al", "cf", "no",
    )

    /**
     * Walks left over letters only, so before the dot of "Mr." it returns "Mr"; after a digit or a
     * space it returns null.
     */
    private fun tokenBefore(text: String, dotIdx: Int): String? {
        var i = dotIdx - 1
        while (i >= 0 && text[i].isLetter()) i--
        val start = i + 1
        return if (start < dotIdx) text.substring(start, dotIdx) else null
    }

    /**
     * 防误判逻辑 —— 仅作用于西文 '.' / '!' / '?'。
     * 中日文终结符（。！？）零误判，直接放行。
     * 处理 "Mr. Nova", "no.1", "U.S." 等情况。
     */
    fun isRealTerminator(text: String, index: Int): Boolean {
        val ch = text[index]
        if (ch == '\u3002' || ch == '\uFF01' || ch == '\uFF1F') return true  // 。！？ 零误判，直通
        if (ch != '.') return ch == '!' || ch == '?'

        val len = text.length
        // A dot beside another dot, as in an ellipsis, never ends a sentence.
        if (index > 0 && text[index - 1] == '.') return false
        if (index + 1 < len && text[index + 1] == '.') return false
        val isFollowedByDigit = (index + 1 < len && text[index + 1].isDigit())
        val isPrecededByDigit = (index > 0 && text[index - 1].isDigit())
        // "3.14" is rejected, and so is a dot after a digit at the end or before whitespace, as in
        // "step 3. Then".
        if (isPrecededByDigit && isFollowedByDigit) return false
        if (isPrecededByDigit && (index + 1 == len || text[index + 1].isWhitespace())) return false

        // No letters before the dot, as in ") .", counts as a terminator.
        val token = tokenBefore(text, index) ?: return true
        if (token in ABBREVIATIONS) return false

        // An initial such as "J.K" is rejected; "I." is excluded because it can end a sentence.
        if (token.length == 1 && token[0].isUpperCase() && token[0] != 'I') {
            if (index + 1 < len && text[index + 1].isUpperCase()) return false
        }

        // Takes the first dot of "e.g.".
        if ((index + 2 < len) && text[index + 1].isLetter() && text[index + 2] == '.') return false

        // Takes the second dot of "e.g.", since the token before the earlier dot is "e"; the
        // uppercase check below handles "U.S.".
        if (index > 1 && text[index - 1].isLetter() && text[index - 2] == '.') {
            val prev = tokenBefore(text, index - 2)
            if (prev != null && prev.length == 1 && prev[0].isLowerCase()) return false
        }
        if (index > 1 && text[index - 1].isUpperCase() && text[index - 2] == '.') {
            val prev = tokenBefore(text, index - 2)
            if (prev != null && prev.length == 1 && prev[0].isUpperCase() && prev[0] != 'I') return false
        }

        return true
    }

    fun buildSnapshot(chapterIndex: Int, elements: List<BookElement>): ChapterTextSnapshot? {
        if (elements.isEmpty()) return null
        val sb = StringBuilder()
        val starts = ArrayList<Int>()
        val indices = ArrayList<Int>()
        elements.forEachIndexed { idx, el ->
            if (el !is BookElement.Text) return@forEachIndexed
            // The separator goes only between paragraphs, so "ab" and "cd" give "ab\n\ncd" with
            // starts [0, 4].
            if (starts.isNotEmpty()) sb.append(PARAGRAPH_SEPARATOR)
            starts.add(sb.length)
            indices.add(idx)
            sb.append(el.content)
        }
        if (starts.isEmpty()) return null
        return ChapterTextSnapshot(chapterIndex, sb.toString(), starts.toIntArray(), indices.toIntArray())
    }

    /**
     * 围绕给定的 [wordStart, wordEnd) 双向扫描 —— 终结符即边界。
     * 若词前（或词尾）最近的非空白字符就是终结符，视为恰好到达句边。
     * 防误判逻辑已内置于 isRealTerminator —— 西文缩写/小数不算边界。
     */
    fun scanSentenceAround(text: String, wordStart: Int, wordEnd: Int): String {
        val n = text.length
        val s0 = wordStart.coerceIn(0, n)
        val e0 = wordEnd.coerceIn(0, n)

        // If the nearest non-space before the word is a terminator, the word already opens a
        // sentence.
        val sAtEdge = s0 == 0 || run {
            var i = s0 - 1
            while (i >= 0 && text[i].isWhitespace()) i--
            i >= 0 && isRealTerminator(text, i)
        }
        val eAtEdge = run {
            var i = e0 - 1
            while (i >= 0 && text[i].isWhitespace()) i--
            i >= 0 && isRealTerminator(text, i)
        }

        // Example: in "Hi. Mr. Nova ran." with "Nova" at [8,12), the dot after "Mr" is skipped and
        // start becomes 3, while end becomes 17, giving "Mr. Nova ran.".
        val start = if (sAtEdge) s0 else {
            var i = s0 - 1
            var found = 0
            while (i >= 0) {
                if (isRealTerminator(text, i)) { found = i + 1; break }
                i--
            }
            if (i < 0) 0 else found
        }
        // The right-side terminator is included; without one the sentence runs to the end of the
        // text.
        val end = if (eAtEdge) e0 else {
            var i = e0
            var found = n
            while (i < n) {
                if (isRealTerminator(text, i)) { found = i + 1; break }
                i++
            }
            if (i < n) found else n
        }
        return text.substring(start, end).trim()
    }
}
