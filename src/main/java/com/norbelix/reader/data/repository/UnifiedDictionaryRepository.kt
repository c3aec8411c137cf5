/*
 * Answers word lookups from a remote dictionary and a local SQLite table. getWordDetail asks the
 * remote repository first. It falls back to an exact local match when the remote misses or when
 * any exception occurs. search, prefixSearch, translationSearch, autocomplete and
 * getLocalWordDetail read only the local table. Local rows hold meanings, examples, collocations
 * and tags as JSON text; the private extensions decode these with Gson and turn malformed JSON
 * into null fields. Every public method catches its exceptions and returns null or an empty list
 * instead.
 */
package com.norbelix.reader.data.repository

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norbelix.reader.data.local.dao.DictDao
import com.norbelix.reader.data.local.entity.DictWord
import com.norbelix.reader.data.model.Example
import com.norbelix.reader.data.model.Meaning
import com.norbelix.reader.data.model.Phonetics
import com.norbelix.reader.data.model.WordDetail
import com.norbelix.reader.data.model.WordSearchResult
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Unified dictionary repository.
 *
 * 查询流程: 远程词典优先, 本地词典兜底
 *   0. 查远程词典
 *   1. 远程未命中时查本地词典 (SQLite)
 *   2. 远程查询出错时再回退到本地词典
 *
 * search/autocomplete 纯走本地, 不发起远程请求.
 */
@Singleton
class UnifiedDictionaryRepository @Inject constructor(
    private val dictDao: DictDao,
    private val remoteDictionaryRepository: RemoteDictionaryRepository,
    private val gson: Gson
) {
    private val tag = "UnifiedDictRepo"

    /**
     * 本地词典自检: 行数, 若干示例词, 以及 "hello" 是否可查到.
     */
    suspend fun diagnose(): DiagnosticResult {
        // The success flag is true only when all three queries finish. Any DAO exception yields a
        // failure result that carries the exception message.
        return try {
            val rowCount = dictDao.getRowCount()
            val samples = dictDao.getSampleWords(5)
            val hello = dictDao.getExactMatch("hello")
            // Arguments are passed positionally: success, row count, up to five sample words,
            // whether "hello" matched exactly, and no error.
            DiagnosticResult(true, rowCount, samples.map { it.word }, hello != null, null)
        } catch (e: Exception) {
            Log.e(tag, ">>> Diagnostics failed: ${e.message}", e)
            DiagnosticResult(false, 0L, emptyList(), false, e.message)
        }
    }

    /**
     * 查询单词详情.
     *
     * 优先级:
     * 0. 远程 API
     * 1. 本地 SQLite 精确匹配 (远程未命中或出错时)
     */
    suspend fun getWordDetail(word: String): WordDetail? {
        // Blank input returns null before any lookup. Other input is trimmed for both sources,
        // while the logs show it untrimmed.
        if (word.isBlank()) return null
        Log.d(tag, ">>> getWordDetail called with: '$word'")

        return try {
            // 0. Try remote API first
            val remote = remoteDictionaryRepository.getWordDetail(word.trim())
            // A remote hit is returned directly, and the local table is not queried.
            if (remote != null) {
                Log.d(tag, ">>> Remote lookup succeeded for: '${remote.word}'")
                return remote.toWordDetail()
            }

            // 1. Remote miss → try local SQLite
            val localMatch = dictDao.getExactMatch(word.trim())
            // Reached only when the remote returned null without throwing.
            if (localMatch != null) {
                Log.d(tag, ">>> Local lookup succeeded for: '${localMatch.word}'")
                return localMatch.toWordDetail(gson)
            }
            Log.d(tag, ">>> Word not found: '$word'")
            // Null means both sources missed.
            null
        } catch (e: Exception) {
            Log.e(tag, ">>> getWordDetail failed for '$word': ${e.message}", e)
            // Lookup failed → fall back to local SQLite
            try {
                // Also reached when the exception came from the local query above, in which case
                // that query is simply tried once more.
                dictDao.getExactMatch(word.trim())?.toWordDetail(gson)
            } catch (e2: Exception) {
                Log.e(tag, ">>> Local fallback also failed: ${e2.message}", e2)
                null
            }
        }
    }

    /**
     * 模糊搜索 (纯走本地 SQLite).
     *
     * 匹配顺序:
     * - 精确匹配
     * - 非中文输入: 前缀匹配
     * - 中文输入: 翻译匹配
     */
    suspend fun search(query: String): List<WordSearchResult> {
        // Blank input returns an empty list without touching the database.
        if (query.isBlank()) return emptyList()
        val trimmed = query.trim()
        Log.d(tag, ">>> search called with: '$trimmed'")
        return try {
            val results = mutableListOf<DictWord>()
            // Words are deduplicated case-insensitively. After an exact match "Apple", a prefix
            // match "apple" is skipped.
            val seen = mutableSetOf<String>()

            // 1. Exact match first
            val exact = dictDao.getExactMatch(trimmed)
            Log.d(tag, ">>> Exact match result: ${exact?.word}")
            exact?.let {
                results.add(it)
                seen.add(it.word.lowercase())
            }

            // 2. Prefix / translation match
            if (isChinese(trimmed)) {
                // Input containing any CJK ideograph is looked up by translation text instead of
                // by word prefix.
                val transMatches = dictDao.getTranslationMatches(trimmed)
                Log.d(tag, ">>> Translation match returned ${transMatches.size} results")
                for (item in transMatches) {
                    if (item.word.lowercase() !in seen) {
                        results.add(item)
                        seen.add(item.word.lowercase())
                    }
                }
            } else {
                val prefixMatches = dictDao.getPrefixMatches(trimmed)
                Log.d(tag, ">>> Prefix match returned ${prefixMatches.size} results")
                for (item in prefixMatches) {
                    if (item.word.lowercase() !in seen) {
                        results.add(item)
                        seen.add(item.word.lowercase())
                    }
                }
            }

            Log.d(tag, ">>> search returning ${results.size} results")
            // Order is the exact match first, then the DAO's order of the remaining matches.
            results.map { it.toSearchResult() }
        } catch (e: Exception) {
            Log.e(tag, ">>> search failed for '$query': ${e.message}", e)
            emptyList()
        }
    }

    /** 前缀搜索 (等同于 search) */
    suspend fun prefixSearch(query: String): List<WordSearchResult> = search(query)

    /** 中文翻译匹配搜索 */
    suspend fun translationSearch(query: String): List<WordSearchResult> {
        if (query.isBlank()) return emptyList()
        return try {
            // Unlike search, this adds no exact match and does no deduplication.
            dictDao.getTranslationMatches(query.trim()).map { it.toSearchResult() }
        } catch (e: Exception) {
            Log.e(tag, "translationSearch failed: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * Autocomplete suggestions based on prefix (local only).
     */
    suspend fun autocomplete(query: String): List<String> {
        if (query.isBlank()) return emptyList()
        return try {
            // Returns the words in DAO order without deduplication, including the exact word if
            // the prefix query returns it.
            dictDao.getPrefixMatches(query.trim()).map { it.word }
        } catch (e: Exception) {
            Log.e(tag, "autocomplete failed: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * 仅查询本地词典 (不走远程API).
     */
    suspend fun getLocalWordDetail(word: String): WordDetail? {
        if (word.isBlank()) return null
        return try {
            // Bypasses the remote dictionary entirely. Blank input and any exception both yield
            // null.
            dictDao.getExactMatch(word.trim())?.toWordDetail(gson)
        } catch (e: Exception) {
            Log.e(tag, ">>> getLocalWordDetail failed for '$word': ${e.message}", e)
            null
        }
    }

    /**
     * Check if text contains Chinese characters.
     */
    private fun isChinese(text: String): Boolean {
        // Checks only the basic CJK Unified Ideographs range U+4E00–U+9FFF. One such character is
        // enough, so "a中" counts, while ideographs in extension blocks do not.
        return text.any { it.code in 0x4E00..0x9FFF }
    }
}

// --- 扩展函数 ---

private fun DictWord.toWordDetail(gson: Gson): WordDetail {
    // The last constructor argument is passed positionally as null. Phonetics is built even when
    // both pronunciations are null.
    return WordDetail(
        word = word,
        phonetics = Phonetics(us = phoneticUs, uk = phoneticUk),
        meanings = meanings?.fromJsonList<Meaning>(gson),
        examples = examples?.fromJsonList<Example>(gson),
        collocations = collocations?.fromJsonList<String>(gson),
        grammar = grammar,
        tags = tags?.fromJsonList<String>(gson),
        null
    )
}

/**
 * Uses a fresh Gson instead of an injected one, and keeps only the Chinese text of the first
 * meaning as the translation.
 */
private fun DictWord.toSearchResult(): WordSearchResult {
    val meaningText = meanings?.let {
        try {
            // If the stored text is JSON "null", fromJson returns null and !! throws. The catch
            // turns that, like malformed JSON, into a null translation.
            Gson().fromJson<List<Meaning>>(it, object : TypeToken<List<Meaning>>() {}.type)!!
                .firstOrNull()?.cn
        } catch (_: Exception) { null }
    }
    // Prefers the US pronunciation and uses the UK one only when US is null.
    return WordSearchResult(
        word = word,
        phonetic = phoneticUs ?: phoneticUk,
        translation = meaningText,
        hasDetail = true
    )
}

// 解析失败时返回 null
private inline fun <reified T> String.fromJsonList(gson: Gson): List<T>? {
    return try {
        // reified T keeps the element type inside the TypeToken, so the list is built from the
        // requested class instead of generic maps.
        val type = object : TypeToken<List<T>>() {}.type
        // Malformed JSON becomes null through the catch. The text "null" also produces null.
        gson.fromJson<List<T>>(this, type)
    } catch (_: Exception) { null }
}
