// Stand-in for the app's backend (the real backend can't be had on this machine).
// NOT REAL AI: the "AI" analysis and translation SSE streams below are a plain stand-in. They split
// the input sentence into words, look each word up in the seed dictionary and describe the
// sentence's surface form (type, length, clauses). No model runs here. VIP-only models answer
// with the `vip-required` error event the app expects (nobody is ever VIP in the stand-in).
package com.norbelix.reader.stubserver

import okhttp3.mockwebserver.MockResponse

internal fun StandInServer.aiRoutes() {
    get("ai/analysis/stream", Env.RAW) { c -> sse(c) { s -> analysis(s) } }
    get("ai/translate/stream", Env.RAW) { c -> sse(c) { s -> translation(s) } }
}

/** One `data:` event per chunk (JSON strings, no space after the colon), then `data:[DONE]`. */
private fun StandInServer.sse(c: Call, chunks: (String) -> List<String>): MockResponse {
    val sentence = c.needQ("sentence").trim()
    val model = c.q("model") ?: "qwen2.5"
    val body = StringBuilder()
    if (model in seed.strList("premiumModels")) {
        body.append("event:error\ndata:").append(obj("code" to "vip-required", "message" to "模型 $model 仅限会员使用")).append("\n\n")
    } else {
        if (sentence.length > 2000) bad("sentence too long")
        chunks(sentence).forEach { body.append("data:").append(sseQuote(it)).append("\n\n") }
        body.append("data:[DONE]\n\n")
    }
    return MockResponse().setHeader("Content-Type", "text/event-stream; charset=utf-8").setHeader("Cache-Control", "no-cache").setBody(body.toString())
}

private const val NOTE = "\n（说明：这是本地替身服务根据内置词典生成的示例结果，并非真实 AI 输出。）"

private fun StandInServer.analysis(s: String): List<String> {
    val ws = words(s)
    val kind = when { s.endsWith("?") -> "疑问句"; s.endsWith("!") -> "感叹句"; else -> "陈述句" }
    val clauses = s.split(Regex("[,;:，；：]")).count { it.isNotBlank() }
    val known = ws.distinct().mapNotNull { w -> lookup(w)?.let { w to it } }
    val unknown = ws.distinct().filter { w -> known.none { it.first == w } }
    val out = mutableListOf("【句子】$s\n", "【结构】$kind，共 ${ws.size} 个词，${clauses} 个分句。\n")
    if (known.isNotEmpty()) out += "【词汇】\n" + known.joinToString("") { (w, e) ->
        "- $w" + (if (e.need("word") != w) "（原形 ${e.need("word")}）" else "") + " /${e.str("phonetic") ?: ""}/ ${e.str("translation")?.lines()?.firstOrNull() ?: ""}\n"
    }
    if (unknown.isNotEmpty()) out += "【词典未收录】${unknown.joinToString(", ")}\n"
    out += NOTE
    return out
}

private fun StandInServer.translation(s: String): List<String> {
    val glossed = Regex("[A-Za-z]+(?:['’-][A-Za-z]+)*|[^A-Za-z]+").findAll(s).joinToString("") { m ->
        if (m.value.first().isLetter()) lookup(m.value)?.let { gloss(it) } ?: m.value else m.value
    }
    return listOf("【逐词直译】", glossed, NOTE)
}
