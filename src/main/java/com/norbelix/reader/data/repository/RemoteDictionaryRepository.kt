package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.api.DictionaryApi
import com.norbelix.reader.data.model.EcdictWordResponse
import com.norbelix.reader.data.model.WordSearchResult
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@Singleton
class RemoteDictionaryRepository @Inject constructor(
    private val dictionaryApi: DictionaryApi
) {
    private val tag = "RemoteDictRepo"

    /**
     * Returns null for blank input, a non-200 code, missing data or any exception, so callers only
     * need to check for null.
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
        if (keyword.isBlank() || !isChinese(keyword)) return emptyList()
        return try {
            // The prefix argument is null and the keyword goes in the second parameter, so the
            // same endpoint searches by translation.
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
        val results = mutableListOf<WordSearchResult>()
        val seen = mutableSetOf<String>()

        // 1. 精确查词
        val exact = getWordDetail(q)
        if (exact != null) {
            results.add(exact.toSearchResult())
            // The seen set is keyed by lowercased word, so entries differing only in case appear
            // once. The exact match, added first, keeps its place at the top.
            seen.add(exact.word.lowercase())
            Log.d(tag, ">>> Exact match found: ${exact.word}")
        }

        // 2. 前缀搜索或译文搜索
        val prefix = if (!isChinese(q)) {
            searchPrefix(q)
        } else {
            searchTranslation(q)
        }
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
     * The flow is cold: each collection waits debounceMs before searching, so a collector
     * cancelled during the delay never sends a request.
     */
    fun searchFlow(query: String, debounceMs: Long = 300): Flow<List<WordSearchResult>> = flow {
        delay(debounceMs)
        emit(searchWithFallback(query))
    }

    /**
     * True if any single code point falls in 0x4E00..0x9FFF, so mixed input such as "apple苹果"
     * counts as Chinese and is routed to translation search.
     */
    private fun isChinese(text: String): Boolean {
        return text.codePoints().anyMatch { cp ->
            cp in 0x4E00..0x9FFF
        }
    }
}
