// Stand-in for the app's backend (the real backend can't be had on this machine): small helpers
// for JSON building/reading, times, hashes, tokens and a code-made placeholder PNG.
package com.norbelix.reader.stubserver

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.zip.CRC32
import java.util.zip.Deflater

/** A business error: answered as the route's envelope with this [code] (HTTP 401 for code 401). */
class ApiError(val code: Int, override val message: String) : RuntimeException(message)

internal fun bad(msg: String): Nothing = throw ApiError(400, msg)
internal fun notFound(msg: String): Nothing = throw ApiError(404, msg)
internal fun forbidden(msg: String): Nothing = throw ApiError(403, msg)

/** Converts plain Kotlin values to JSON; null map values are left out (the app decodes absent keys as defaults). */
internal fun js(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Unit -> JsonObject(emptyMap())
    is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key.toString() to js(it.value) })
    is Iterable<*> -> JsonArray(v.map { js(it) })
    else -> JsonPrimitive(v.toString())
}

internal fun obj(vararg p: Pair<String, Any?>): JsonObject =
    JsonObject(p.filter { it.second != null }.associate { it.first to js(it.second) })

internal fun JsonObject.str(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
internal fun JsonObject.need(k: String): String = str(k) ?: bad("missing field '$k'")
internal fun JsonObject.long(k: String): Long? = str(k)?.let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() }
internal fun JsonObject.needLong(k: String): Long = long(k) ?: bad("missing or bad number '$k'")
internal fun JsonObject.int(k: String): Int? = long(k)?.toInt()
internal fun JsonObject.float(k: String): Float? = str(k)?.toFloatOrNull()
internal fun JsonObject.bool(k: String): Boolean? = str(k)?.toBooleanStrictOrNull()
internal fun JsonObject.arr(k: String): List<JsonElement> = (this[k] as? JsonArray) ?: emptyList()
internal fun JsonObject.strList(k: String): List<String> = arr(k).mapNotNull { (it as? JsonPrimitive)?.content }

internal fun now(): Long = System.currentTimeMillis()
private val ISO: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")

/** ISO local date-time without offset, as the app parses it (LocalDateTime in the device zone). */
internal fun iso(ms: Long?): String? =
    ms?.let { LocalDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneId.systemDefault()).format(ISO) }

internal fun dayOf(ms: Long): LocalDate = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate()
internal fun hourOf(ms: Long): Int = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).hour

/** Epoch-ms digits, ISO local date-time or ISO instant; null when none parses. */
internal fun parseMs(s: String?): Long? {
    if (s.isNullOrBlank()) return null
    s.trim().toLongOrNull()?.let { return it }
    runCatching { return LocalDateTime.parse(s.trim().replace(' ', 'T').removeSuffix("Z")).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }
    runCatching { return Instant.parse(s.trim()).toEpochMilli() }
    return null
}

internal fun sha256(b: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }
internal fun sha256(s: String): String = sha256(s.toByteArray())

private val rnd = SecureRandom()
internal fun token(prefix: String): String = prefix + ByteArray(18).also { rnd.nextBytes(it) }.joinToString("") { "%02x".format(it) }
internal fun digits(n: Int): String = (1..n).map { rnd.nextInt(10) }.joinToString("")

/** Quotes text as a JSON string escaping only \\ " \n \r \t, since the app's SSE reader unescapes only those. */
internal fun sseQuote(s: String): String = buildString {
    append('"')
    for (ch in s) when (ch) {
        '\\' -> append("\\\\"); '"' -> append("\\\""); '\n' -> append("\\n"); '\r' -> append("\\r"); '\t' -> append("\\t")
        else -> if (ch < ' ') append(' ') else append(ch)
    }
    append('"')
}

/** A plain solid-colour PNG made in code (no AWT), e.g. a cover placeholder; the colour follows [seed]. */
internal fun solidPng(seed: String, w: Int = 240, h: Int = 320): ByteArray {
    val hue = (seed.hashCode() and 0x7fffffff) % 360
    val (r, g, b) = hsvToRgb(hue / 360f, 0.45f, 0.80f)
    val row = ByteArray(1 + 3 * w).also { for (x in 0 until w) { it[1 + 3 * x] = r; it[2 + 3 * x] = g; it[3 + 3 * x] = b } }
    val raw = ByteArrayOutputStream().also { o -> repeat(h) { o.write(row) } }.toByteArray()
    val def = Deflater(9).apply { setInput(raw); finish() }
    val z = ByteArrayOutputStream().also { o -> val buf = ByteArray(8192); while (!def.finished()) o.write(buf, 0, def.deflate(buf)) }.toByteArray()
    val out = ByteArrayOutputStream()
    val d = DataOutputStream(out)
    d.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    fun chunk(type: String, data: ByteArray) {
        d.writeInt(data.size); val t = type.toByteArray(); d.write(t); d.write(data)
        d.writeInt(CRC32().apply { update(t); update(data) }.value.toInt())
    }
    chunk("IHDR", ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(w); writeInt(h); write(byteArrayOf(8, 2, 0, 0, 0)) } }.toByteArray())
    chunk("IDAT", z)
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

private fun hsvToRgb(h: Float, s: Float, v: Float): Triple<Byte, Byte, Byte> {
    val i = (h * 6).toInt() % 6; val f = h * 6 - (h * 6).toInt()
    val p = v * (1 - s); val q = v * (1 - f * s); val t = v * (1 - (1 - f) * s)
    val (r, g, b) = when (i) { 0 -> Triple(v, t, p); 1 -> Triple(q, v, p); 2 -> Triple(p, v, t); 3 -> Triple(p, q, v); 4 -> Triple(t, p, v); else -> Triple(v, p, q) }
    return Triple((r * 255).toInt().toByte(), (g * 255).toInt().toByte(), (b * 255).toInt().toByte())
}

/** Splits text into lower-case English words (letters and inner apostrophes/hyphens). */
internal fun words(text: String): List<String> =
    Regex("[A-Za-z]+(?:['’-][A-Za-z]+)*").findAll(text).map { it.value.lowercase() }.toList()
