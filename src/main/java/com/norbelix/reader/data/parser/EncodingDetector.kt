/*
 * Decodes a raw byte array to text and reports which charset was chosen. A byte-order mark wins
 * first, and its bytes are skipped. Otherwise a strict UTF-8 decode is tried, and any malformed
 * input sends the bytes to a replacing GBK decode. Only the GBK path computes a
 * replacement-character ratio, which callers can use to judge the result.
 */
package com.norbelix.reader.data.parser

import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction

/**
 * 统一编码检测器。
 *
 * 检测策略优先级：
 * 1. BOM 头：UTF-8 EF BB BF / UTF-16LE FF FE / UTF-16BE FE FF
 * 2. UTF-8 严格解码无异常 → UTF-8
 * 3. 降级 GBK
 *
 * 可疑替换字符比例只做统计，不自动切换编码。
 * 本类不依赖 Android API，纯 JVM 可测试。
 */
object EncodingDetector {

    private const val REPLACEMENT = '\uFFFD'
    /**
     * Only the first 1000 characters are scanned, so a long text's ratio reflects its opening
     * only.
     */
    private const val SUSPICIOUS_SAMPLE_SIZE = 1000

    @Throws(CharacterCodingException::class)
    fun detect(bytes: ByteArray): DecodedText {
        val bom = sniffBom(bytes)
        // With a BOM the ratio is reported as 0.0 even if replacement characters were produced.
        if (bom != null) {
            val (encoding, skipBytes) = bom
            val text = decodeWithCharset(bytes, skipBytes, encoding)
            return DecodedText(text, encoding, 0.0)
        }

        // UTF-8 严格解码
        try {
            // REPORT makes the decoder throw on the first bad sequence, which is what routes
            // non-UTF-8 bytes to GBK.
            val decoder = Charset.forName("UTF-8").newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
            val text = decoder.decode(ByteBuffer.wrap(bytes)).toString()
            return DecodedText(text, "UTF-8", 0.0)
        } catch (_: Exception) {
            // fall through to GBK
        }

        // GBK fallback
        val text = decodeWithCharset(bytes, 0, "GBK")
        return DecodedText(text, "GBK", suspiciousRatio(text))
    }

    private fun sniffBom(bytes: ByteArray): Pair<String, Int>? {
        if (bytes.size >= 3 &&
            bytes[0] == 0xEF.toByte() && bytes[1] == 0xBB.toByte() && bytes[2] == 0xBF.toByte()
        ) return Pair("UTF-8", 3)
        if (bytes.size >= 2 &&
            bytes[0] == 0xFF.toByte() && bytes[1] == 0xFE.toByte()
        ) return Pair("UTF-16LE", 2)
        if (bytes.size >= 2 &&
            bytes[0] == 0xFE.toByte() && bytes[1] == 0xFF.toByte()
        ) return Pair("UTF-16BE", 2)
        return null
    }

    @Throws(CharacterCodingException::class)
    private fun decodeWithCharset(bytes: ByteArray, offset: Int, charsetName: String): String {
        val decoder = Charset.forName(charsetName).newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE)
        // Wrapping from offset skips the BOM bytes, so the text doesn't begin with U+FEFF.
        return decoder.decode(
            ByteBuffer.wrap(bytes, offset, bytes.size - offset)
        ).toString()
    }

    private fun suspiciousRatio(text: String): Double {
        // For example, 5 replacement characters among the first 1000 of a 2000-char text give
        // 0.005, and empty text gives 0.0.
        val sampleLen = minOf(text.length, SUSPICIOUS_SAMPLE_SIZE)
        if (sampleLen == 0) return 0.0
        var count = 0
        for (i in 0 until sampleLen) {
            if (text[i] == REPLACEMENT) count++
        }
        return count.toDouble() / sampleLen
    }
}
