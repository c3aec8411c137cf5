/*
 * Builds case-insensitive search highlighting and result snippets for the search UI. Both
 * composable builders and findMatchRanges scan a lowercased copy of the text for non-overlapping
 * occurrences of the query, then reuse those indices on the original string, so the two strings
 * must line up character for character. smartTruncateText uses the first range from
 * findMatchRanges to cut a window around the hit. isWordMatch picks a comparison by match type,
 * with a private Levenshtein distance for fuzzy matches.
 */
package com.norbelix.reader.ui.components.search

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.norbelix.reader.data.model.WordSearchResult
import kotlin.math.min

/**
 * 创建高亮显示的 AnnotatedString
 * @param word 原始单词
 * @param query 搜索关键词
 * @param highlightColor 高亮颜色
 * @return 带高亮的 AnnotatedString
 */
@Composable
fun buildHighlightedWord(
    word: String,
    query: String,
    highlightColor: Color = MaterialTheme.colorScheme.primary
): AnnotatedString {
    // A blank query returns the word unstyled. It also keeps the loop below from running, because
    // indexOf with an empty query would keep returning currentIndex and never advance.
    if (query.isBlank()) {
        return buildAnnotatedString { append(word) }
    }
    
    val lowerWord = word.lowercase()
    val lowerQuery = query.lowercase()
    
    return buildAnnotatedString {
        var currentIndex = 0
        
        while (currentIndex < word.length) {
            // Each search starts at currentIndex, so text that is already emitted is never
            // searched again.
            val matchIndex = lowerWord.indexOf(lowerQuery, currentIndex)
            
            if (matchIndex == -1) {
                // 没有更多匹配，添加剩余文本
                append(word.substring(currentIndex))
                break
            }
            
            // 添加匹配前的文本
            if (matchIndex > currentIndex) {
                append(word.substring(currentIndex, matchIndex))
            }
            
            // 添加高亮的匹配文本
            withStyle(
                SpanStyle(
                    color = highlightColor,
                    fontWeight = FontWeight.Bold
                )
            ) {
                // The highlighted segment is taken from the original word, so its casing is kept
                // even though the match was found in the lowercased copy.
                append(word.substring(matchIndex, matchIndex + query.length))
            }
            
            // Jumping past the whole match keeps matches from overlapping. For example, "aaaa"
            // with query "aa" highlights positions 0 and 2, but never 1.
            currentIndex = matchIndex + query.length
        }
    }
}

/**
 * 创建高亮显示的释义文本
 * @param translation 原始释义文本
 * @param query 搜索关键词
 * @param highlightColor 高亮颜色
 * @return 带高亮的 AnnotatedString
 */
@Composable
fun buildHighlightedTranslation(
    translation: String?,
    query: String,
    highlightColor: Color = MaterialTheme.colorScheme.primary
): AnnotatedString? {
    // A null translation returns null. A blank translation, or a blank query, returns the text
    // without styling.
    if (translation.isNullOrBlank() || query.isBlank()) {
        return translation?.let { buildAnnotatedString { append(it) } }
    }
    
    val lowerTranslation = translation.lowercase()
    val lowerQuery = query.lowercase()
    
    // Uses the same scan as buildHighlightedWord, but the style adds a background of the highlight
    // colour at alpha 30/255, giving a faint tint behind the bold text.
    return buildAnnotatedString {
        var currentIndex = 0
        
        while (currentIndex < translation.length) {
            val matchIndex = lowerTranslation.indexOf(lowerQuery, currentIndex)
            
            if (matchIndex == -1) {
                append(translation.substring(currentIndex))
                break
            }
            
            if (matchIndex > currentIndex) {
                append(translation.substring(currentIndex, matchIndex))
            }
            
            // 高亮匹配文本
            withStyle(
                SpanStyle(
                    color = highlightColor,
                    fontWeight = FontWeight.Bold,
                    background = Color(highlightColor.red, highlightColor.green, highlightColor.blue, 30f / 255f)
                )
            ) {
                append(translation.substring(matchIndex, matchIndex + query.length))
            }
            
            currentIndex = matchIndex + query.length
        }
    }
}

/**
 * 提取匹配范围
 * @param text 原文本
 * @param query 搜索关键词
 * @return 匹配范围列表
 */
fun findMatchRanges(text: String, query: String): List<MatchRange> {
    // A blank query gives an empty list, which also avoids an endless loop on an empty pattern.
    if (query.isBlank()) return emptyList()
    
    val ranges = mutableListOf<MatchRange>()
    val lowerText = text.lowercase()
    val lowerQuery = query.lowercase()
    var startIndex = 0
    
    while (startIndex < text.length) {
        val matchIndex = lowerText.indexOf(lowerQuery, startIndex)
        if (matchIndex == -1) break
        
        ranges.add(
            MatchRange(
                start = matchIndex,
                end = matchIndex + query.length,
                text = text.substring(matchIndex, matchIndex + query.length)
            )
        )
        
        // The end index is exclusive and ranges never overlap. For example, "Banana" with query
        // "an" gives (1,3) and (3,5).
        startIndex = matchIndex + query.length
    }
    
    return ranges
}

/**
 * 智能截取包含匹配关键词的文本片段
 * @param text 原文本
 * @param query 搜索关键词
 * @param maxLength 最大长度
 * @return 截取后的文本
 */
fun smartTruncateText(text: String, query: String, maxLength: Int): String {
    if (text.length <= maxLength) return text
    
    val ranges = findMatchRanges(text, query)
    // With no match, the result is the first maxLength characters plus "...", so it runs three
    // characters past maxLength.
    if (ranges.isEmpty()) {
        return text.take(maxLength) + "..."
    }
    
    // 找到第一个匹配位置
    val firstMatch = ranges.first()
    val matchLength = firstMatch.end - firstMatch.start
    
    // 如果匹配文本本身就很长，截取包含匹配文本的部分
    if (matchLength >= maxLength - 3) {
        val start = firstMatch.start
        val end = (start + maxLength - 3).coerceAtMost(text.length)
        return text.substring(start, end) + "..."
    }
    
    // 匹配位置靠后：向前取满剩余长度，前端加省略号，其后仍有文本时末尾也加省略号
    if (firstMatch.start >= maxLength / 2) {
        val prefix = text.substring((firstMatch.start - (maxLength - matchLength - 3)).coerceAtLeast(0), firstMatch.start)
        val match = text.substring(firstMatch.start, firstMatch.end)
        return "..." + prefix + match + if (firstMatch.end < text.length) "..." else ""
    }
    
    // 计算前后可显示的字符数
    val remainingLength = maxLength - matchLength - 3
    val prefixLength = (remainingLength / 2).coerceAtMost(firstMatch.start)
    val suffixLength = (remainingLength - prefixLength).coerceAtMost(text.length - firstMatch.end)
    
    // The leading "..." is added only when the prefix actually drops characters from the start.
    val prefix = if (prefixLength > 0 && firstMatch.start > prefixLength) {
        "..." + text.substring(firstMatch.start - prefixLength, firstMatch.start)
    } else {
        text.substring(0, firstMatch.start)
    }
    
    val match = text.substring(firstMatch.start, firstMatch.end)
    val suffix = text.substring(firstMatch.end, (firstMatch.end + suffixLength).coerceAtMost(text.length))
    // The trailing "..." marks that the suffix stops before the end of the text.
    val ellipsis = if (suffix.length < text.length - firstMatch.end) "..." else ""
    
    return prefix + match + suffix + ellipsis
}

/**
 * 检查单词是否与查询匹配
 * @param word 单词
 * @param query 查询词
 * @param matchType 匹配类型
 * @return 是否匹配
 */
fun isWordMatch(word: String, query: String, matchType: WordSearchResult.MatchType): Boolean {
    // EXACT and PREFIX ignore case. FUZZY needs an edit distance of at most 2, and the word may be
    // at most three characters longer than the query. TRANSLATION always returns false here.
    return when (matchType) {
        WordSearchResult.MatchType.EXACT -> word.equals(query, ignoreCase = true)
        WordSearchResult.MatchType.PREFIX -> word.startsWith(query, ignoreCase = true)
        WordSearchResult.MatchType.FUZZY -> {
            // 简单的模糊匹配
            calculateSimpleEditDistance(word, query) <= 2 && word.length <= query.length + 3
        }
        WordSearchResult.MatchType.TRANSLATION -> false
    }
}

/**
 * 计算简单编辑距离（Levenshtein距离）
 */
private fun calculateSimpleEditDistance(s1: String, s2: String): Int {
    if (s1 == s2) return 0
    // Swapping makes s2 the shorter string, so each row is sized by the shorter length.
    if (s1.length < s2.length) return calculateSimpleEditDistance(s2, s1)
    
    // Row 0 holds the cost of building each prefix of s2 from an empty string. Characters are
    // compared case-sensitively.
    var previousRow = IntArray(s2.length + 1) { it }
    var currentRow = IntArray(s2.length + 1)
    
    for (i in s1.indices) {
        currentRow[0] = i + 1
        
        for (j in s2.indices) {
            val insertions = previousRow[j + 1] + 1
            val deletions = currentRow[j] + 1
            val substitutions = previousRow[j] + if (s1[i] == s2[j]) 0 else 1
            
            currentRow[j + 1] = min(min(insertions, deletions), substitutions)
        }
        
        // The two arrays are swapped instead of reallocated, so after the loop previousRow holds
        // the final row. For example, "kitten" and "sitting" give 3.
        val temp = previousRow
        previousRow = currentRow
        currentRow = temp
    }
    
    return previousRow[s2.length]
}
