package com.norbelix.reader.data.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norbelix.reader.data.local.entity.DictWord
import com.norbelix.reader.data.model.Example
import com.norbelix.reader.data.model.Meaning
import com.norbelix.reader.data.model.Phonetics
import com.norbelix.reader.data.model.WordDetail
import com.norbelix.reader.data.model.WordSearchResult

// --- 扩展函数 ---

private fun DictWord.toWordDetail(gson: Gson): WordDetail {
    // Each JSON field that fails to parse becomes null on its own, and the rest of the detail is
    // still built.
    return WordDetail(
        word = word,
        phonetics = Phonetics(us = phoneticUs, uk = phoneticUk),
        shortMeanings = meanings?.fromJsonList<Meaning>(gson),
        examples = examples?.fromJsonList<Example>(gson),
        collocations = collocations?.fromJsonList<String>(gson),
        grammar = grammar,
        tags = tags?.fromJsonList<String>(gson),
        null
    )
}

private fun DictWord.toSearchResult(): WordSearchResult {
    val meaningText = meanings?.let {
        try {
            // A null parse result makes !! throw, and the catch turns that into a null preview.
            Gson().fromJson<List<Meaning>>(it, object : TypeToken<List<Meaning>>() {}.type)!!
                .firstOrNull()?.cn
        } catch (_: Exception) { null }
    }
    // The US phonetic is preferred, with UK as the fallback.
    return WordSearchResult(
        word = word,
        phonetic = phoneticUs ?: phoneticUk,
        meaningPreview = meaningText,
        isLocal = true
    )
}

// 解析失败时返回 null
private inline fun <reified T> String.fromJsonList(gson: Gson): List<T>? {
    // Any parse exception yields null rather than an empty list.
    return try {
        // The reified T lets the anonymous TypeToken keep the concrete element type.
        val type = object : TypeToken<List<T>>() {}.type
        gson.fromJson<List<T>>(this, type)
    } catch (_: Exception) { null }
}
