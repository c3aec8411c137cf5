/*
 * Wraps a dictionary web API behind suspend calls and maps its word records into the search-result
 * and detail models the reader shows. Each lookup method trims its input before sending it. It
 * treats a response whose code is not 200, or whose data is null, as no result, and logs any
 * thrown exception and returns null or an empty list, so callers never see a failure.
 * searchWithFallback chains three stages: an exact lookup, then a prefix or translation search
 * chosen by whether the query holds CJK characters, then a fuzzy search only when nothing else
 * matched, dropping repeated words case-insensitively. Top-level extension functions map records
 * to WordSearchResult and WordDetail through small private parsers of the translation, exchange
 * and detail text fields.
 */
package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.api.DictionaryApi
import com.norbelix.reader.data.model.EcdictWordResponse
import com.norbelix.reader.data.model.Example
import com.norbelix.reader.data.model.Meaning
import com.norbelix.reader.data.model.Phonetics
import com.norbelix.reader.data.model.WordDetail
import com.norbelix.reader.data.model.WordSearchResult
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * A singleton so every injection point shares one wrapper; apart from the API and the log tag it
 * keeps no state, so concurrent calls do not share anything mutable.
 */
@Singleton
class RemoteDictionaryRepository @Inject constructor(
    private val dictionaryApi: DictionaryApi
) {
    private val tag = "RemoteDictRepo"

    /**
     * A blank word returns null without a request; the log shows the untrimmed input, while the
     * request uses the trimmed one.
     */
    suspend fun getWordDetail(word: String): EcdictWordResponse? {
        if (word.isBlank()) return null
        Log.d(tag, ">>> getWordDetail called with: '$word'")
        return try {
            val response = dictionaryApi.lookupWord(word.trim())
            if (response.code == 200 && response.data != null) {
                Log.d(tag, ">>> API returned: ${response.data.word}")
                response.data
            } else {
                Log.d(tag, ">>> API returned code: ${response.code}")
                null
            }
        } catch (e: Exception) {
            Log.e(tag, ">>> getWordDetail failed for '$word': ${e.message}", e)
            null
        }
    }

    suspend fun searchPrefix(prefix: String): List<EcdictWordResponse> {
        // Any query holding a CJK character returns empty here, so a prefix request is only made
        // for non-Chinese text.
        if (prefix.isBlank() || isChinese(prefix)) return emptyList()
        return try {
            val response = dictionaryApi.searchPrefix(prefix.trim())
            if (response.code == 200 && response.data != null) {
                Log.d(tag, ">>> prefixSearch returned ${response.data.size} results")
                response.data
            } else emptyList()
        } catch (e: Exception) {
            Log.e(tag, ">>> searchPrefix failed: ${e.message}", e)
            emptyList()
        }
    }

    suspend fun searchTranslation(keyword: String): List<EcdictWordResponse> {
        // Passes null as the first argument and the keyword as the second, reusing the prefix
        // endpoint to search translations.
        if (keyword.isBlank() || !isChinese(keyword)) return emptyList()
        return try {
            val response = dictionaryApi.searchPrefix(null, keyword.trim())
            if (response.code == 200 && response.data != null) {
                Log.d(tag, ">>> translationSearch returned ${response.data.size} results")
                response.data
            } else emptyList()
        } catch (e: Exception) {
            Log.e(tag, ">>> searchTranslation failed: ${e.message}", e)
            emptyList()
        }
    }

    suspend fun searchFuzzy(term: String): List<EcdictWordResponse> {
        // Terms shorter than four characters return empty without a request; length is checked
        // before trimming, so "  ab " (five characters) passes and sends "ab".
        if (term.isBlank() || term.length < 4) return emptyList()
        return try {
            val response = dictionaryApi.searchFuzzy(term.trim())
            if (response.code == 200 && response.data != null) {
                Log.d(tag, ">>> fuzzySearch returned ${response.data.size} results")
                response.data
            } else emptyList()
        } catch (e: Exception) {
            Log.e(tag, ">>> searchFuzzy failed: ${e.message}", e)
            emptyList()
        }
    }

    suspend fun searchWithFallback(query: String): List<WordSearchResult> {
        if (query.isBlank()) return emptyList()
        val q = query.trim()
        Log.d(tag, ">>> searchWithFallback called with: '$q'")
        // seen holds lowercased words so a later stage cannot add a word already listed; e.g. an
        // exact hit "Apple" blocks a prefix hit "apple".
        val results = mutableListOf<WordSearchResult>()
        val seen = mutableSetOf<String>()

        // 1. 精确查词
        val exact = getWordDetail(q)
        if (exact != null) {
            results.add(exact.toSearchResult())
            seen.add(exact.word.lowercase())
            Log.d(tag, ">>> Exact match found: ${exact.word}")
        }

        // 2. 前缀搜索或译文搜索
        val prefix = if (!isChinese(q)) {
            searchPrefix(q)
        } else {
            searchTranslation(q)
        }
        // seen.add returns false for a word already present, so one call both tests and records
        // it; prefix hits keep the API's order after the exact match.
        for (w in prefix) {
            if (seen.add(w.word.lowercase())) {
                results.add(w.toSearchResult())
            }
        }

        // 3. 模糊搜索兜底
        if (!isChinese(q) && q.length >= 4 && results.isEmpty()) {
            val fuzzy = searchFuzzy(q)
            for (w in fuzzy) {
                if (seen.add(w.word.lowercase())) {
                    results.add(w.toSearchResult().copy(isFuzzy = true))
                }
            }
            if (fuzzy.isNotEmpty()) {
                Log.d(tag, ">>> Fuzzy search found ${fuzzy.size} results")
            }
        }

        Log.d(tag, ">>> searchWithFallback returning ${results.size} results")
        return results
    }

    /**
     * The flow is cold: each collection waits debounceMs, then runs one full fallback search and
     * emits a single list; cancelling during the delay skips all network calls.
     */
    fun searchFlow(query: String, debounceMs: Long = 300): Flow<List<WordSearchResult>> = flow {
        delay(debounceMs)
        emit(searchWithFallback(query))
    }

    /**
     * Checks for code points in the CJK Unified Ideographs block; one is enough, so mixed text
     * such as "apple苹果" counts as Chinese.
     */
    private fun isChinese(text: String): Boolean {
        return text.codePoints().anyMatch { cp ->
            cp in 0x4E00..0x9FFF
        }
    }
}

// ==================== 字典响应映射扩展函数 ====================

/**
 * EcdictWordResponse -> WordSearchResult 映射
 *
 * 用于提取展示所需的核心字段, 供搜索建议列表使用。
 */
private fun EcdictWordResponse.toSearchResult(): WordSearchResult {
    // Uses only the first line of translation and strips a leading lowercase part-of-speech token;
    // e.g. "n. 苹果\nv. ..." yields "苹果", a line with no such token is kept whole, and a null
    // translation gives null.
    val definitionResult = translation
        ?.split("\n")
        ?.firstOrNull()
        ?.let { line ->
            // 提取中文释义部分, 去除词性标记
            val regex = Regex("^[a-z]+\\.?\\s+(.*)$")
            val match = regex.find(line)
            match?.groupValues?.getOrNull(1) ?: line
        }
    return WordSearchResult(
        word = word,
        phonetic = phonetic,
        translation = definitionResult,
        hasDetail = true
    )
}

/**
 * EcdictWordResponse -> WordDetail 映射
 *
 * 解析 translation 字段为 definitions 列表, 解析 exchange 字段为 forms 列表,
 * 解析 detail 字段为 examples 列表。
 * collins 转为星级, oxford / collins / pos / tag 转为标签, bnc/frq 为词频信息。
 */
fun EcdictWordResponse.toWordDetail(): WordDetail {
    // 解析 translation -> definitions
    val definitions = parseMeaningsFromTranslation(translation)

    // 解析 collins -> star
    val star = collins?.takeIf { it.isNotBlank() }?.let { collinsValue ->
        val count = collinsValue.toIntOrNull() ?: 0
        (1..count).joinToString("") { "★" } + (1..5 - count).joinToString("") { "☆" }
    }

    // 解析 bnc/frq -> frequency
    val frequency = buildList {
        bnc?.takeIf { it.isNotBlank() }?.let { add("BNC: $it") }
        frq?.takeIf { it.isNotBlank() }?.let { add("FRQ: $it") }
    }

    // 解析 oxford / collins / pos / tag -> tags
    val tags = buildList {
        // Only the exact string "1" adds the Oxford tag.
        if (oxford == "1") {
            add("📕 牛津词典")
        }
        // Needs a positive integer; a non-numeric collins such as "abc" adds no tag here, though
        // the star string above still becomes five empty stars.
        if (collins?.toIntOrNull().let { it != null && it > 0 }) {
            add("📗 柯林斯")
        }
        pos?.takeIf { it.isNotBlank() }?.let { add(it) }
        tag?.takeIf { it.isNotBlank() }?.let { add(it) }
        // Frequency entries are appended last, so tags run Oxford, Collins, pos, tag, then BNC and
        // FRQ.
        addAll(frequency)
    }.takeIf { it.isNotEmpty() }

    // 解析 exchange -> forms
    val forms = parseExchange(exchange)

    // 解析 detail -> examples
    val examples = parseDetail(detail)

    // 解析 grammar (从 detail 中提取语法信息)
    val grammar = parseGrammarFromDetail(detail)

    // Exchange forms are stored as collocations, and the second Phonetics value is null; meanings,
    // examples, collocations, grammar and tags are null rather than empty when nothing was parsed.
    return WordDetail(
        word = word,
        phonetics = Phonetics(phonetic, null),
        meanings = definitions,
        examples = examples,
        collocations = forms,
        grammar = grammar,
        tags = tags,
        definition = definition
    )
}

// ==================== 内部解析辅助函数 ====================

/**
 * 解析 translation 字段为 definitions 列表
 *
 * 格式: "n. 释义1\nv. 释义2\nadj. 释义3"
 */
private fun parseMeaningsFromTranslation(translation: String?): List<Meaning>? {
    if (translation.isNullOrBlank()) return null
    // Blank lines are dropped first, so each remaining line yields one Meaning.
    val lines = translation.split("\n").filter { it.isNotBlank() }
    return lines.map { line ->
        val regex = Regex("^([a-z]+\\.?)\\s+(.*)$")
        // Group 1 keeps the dot, so "adj. 红色的" gives partOfSpeech "adj." and cn "红色的".
        val match = regex.find(line)
        // The token must be lowercase letters followed by whitespace; "vt.打" has no space, so it
        // becomes a whole-line cn with no part of speech.
        if (match != null) {
            Meaning(
                partOfSpeech = match.groupValues[1].takeIf { it.isNotBlank() },
                cn = match.groupValues[2].takeIf { it.isNotBlank() },
                en = null
            )
        } else {
            // 无词性标记的行直接作为释义
            Meaning(
                partOfSpeech = null,
                cn = line.takeIf { it.isNotBlank() },
                en = null
            )
        }
    }.takeIf { it.isNotEmpty() }
}

/**
 * 解析 exchange 字段为 forms 列表
 *
 * 格式: "3:went;d:gone;s:goes"
 * 拆分为 ["3: went", "d: gone", "s: goes"]
 */
private fun parseExchange(exchange: String?): List<String>? {
    if (exchange.isNullOrBlank()) return null
    // Pieces without a colon are dropped; the limit-2 split keeps later colons in the value, so
    // "x:a:b" becomes "x: a:b".
    return exchange.split(";")
        .map { it.trim() }
        .filter { it.isNotBlank() && it.contains(":") }
        .mapNotNull { part ->
            val parts = part.split(":", limit = 2)
            if (parts.size == 2) {
                "${parts[0].trim()}: ${parts[1].trim()}"
            } else {
                null
            }
        }
        .takeIf { it.isNotEmpty() }
}

/**
 * 解析 detail 字段为 examples 列表
 *
 * 每行一个例句, 英文和中文部分以 "；"、";" 或四个空格分隔
 * 例如: "I like apples    我喜欢苹果\nThe apple is red    苹果是红色的"
 */
private fun parseDetail(detail: String?): List<Example>? {
    if (detail.isNullOrBlank()) return null
    val examples = mutableListOf<Example>()

    // 按行拆分
    val lines = detail.split("\n")
    for (line in lines) {
        if (line.isBlank()) continue

        // 尝试用多种分隔符拆分英文和中文部分
        val separator = when {
            line.contains("；") -> "；"
            line.contains(";") -> ";"
            line.contains("    ") -> "    "
            else -> null
        }

        if (separator != null) {
            val parts = line.split(separator, limit = 2)
            if (parts.size == 2) {
                val english = parts[0].trim()
                val translation = parts[1].trim()
                // 只在英文部分包含英文字母时添加
                if (english.isNotBlank() && english.any { it in 'a'..'z' || it in 'A'..'Z' }) {
                    examples.add(Example(en = english, cn = translation.takeIf { it.isNotBlank() }))
                }
            }
        }
    }

    return examples.takeIf { it.isNotEmpty() }
}

/**
 * 从 detail 中提取语法信息
 *
 * 收集包含 "语法" 或 "grammar" (不区分大小写) 的行
 */
private fun parseGrammarFromDetail(detail: String?): String? {
    // Reads the same detail lines as parseDetail, so a grammar line with a separator can also
    // appear among the examples.
    if (detail.isNullOrBlank()) return null
    // 查找语法相关行
    val grammarLines = detail.split("\n").filter { line ->
        line.contains("语法") || line.contains("grammar", ignoreCase = true)
    }
    // Matching lines are joined with newlines; null when no line matches.
    return grammarLines.joinToString("\n").takeIf { it.isNotBlank() }
}
