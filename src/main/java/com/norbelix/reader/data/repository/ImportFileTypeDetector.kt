package com.norbelix.reader.data.repository

import android.content.Context
import android.net.Uri
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 导入文件类型识别器：先按 MIME 识别，再回退文件名扩展名（.txt），
 * 最后读内容魔数（PDF `%PDF-` / ZIP `PK..`）。
 */
@Singleton
class ImportFileTypeDetector @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /** 识别 [uri] 指向的文件类型（可能读取 IO）。 */
    suspend fun detect(uri: Uri): ImportFileType {
        // provider 查询 MIME 时可能抛错，失败时视为无 MIME。
        val mime = runCatching { context.contentResolver.getType(uri) }
            .getOrNull()
            ?.lowercase(Locale.ROOT)
        // Exact match only: a MIME with parameters, e.g. "text/plain; charset=utf-8", falls
        // through to the extension and magic checks.
        when {
            mime == MIME_PDF -> return ImportFileType.PDF
            mime == MIME_EPUB -> return ImportFileType.EPUB
            mime == MIME_TXT -> return ImportFileType.TXT
        }
        // 无可识别 MIME 时按扩展名识别。
        if (hasTxtExtension(uri)) return ImportFileType.TXT
        // 读文件头魔数；文件头读不到时无法判定，返回 UNKNOWN。
        val head = runCatching { readHeadBytes(uri) }.getOrNull()
            ?: return ImportFileType.UNKNOWN
        // Any ZIP, not only EPUB, is reported as EPUB.
        return sniffFileType(head)
    }

    /** URI（去 query）末段是否以 `.txt` 结尾（不区分大小写）。 */
    private fun hasTxtExtension(uri: Uri): Boolean {
        val last = uri.lastPathSegment ?: return false
        return last.endsWith(".txt", ignoreCase = true)
    }

    /** 读取 URI 头部最多 [MAGIC_LEN] 字节；`contentResolver` 无法打开时抛 IOException。 */
    private fun readHeadBytes(uri: Uri): ByteArray {
        return context.contentResolver.openInputStream(uri).use { stream ->
            val input = stream ?: throw IOException("无法打开输入流: $uri")
            val buf = ByteArray(MAGIC_LEN)
            var total = 0
            while (total < MAGIC_LEN) {
                // read may return fewer bytes than asked, so loop until MAGIC_LEN bytes or end of
                // stream.
                val r = input.read(buf, total, MAGIC_LEN - total)
                if (r < 0) break
                total += r
            }
            // Trim to the bytes actually read, e.g. a 3-byte file yields 3 bytes and sniffs as
            // UNKNOWN.
            buf.copyOf(total)
        }
    }

    /**
     * MAGIC_LEN is 5 to cover the longest magic, "%PDF-".
     */
    companion object {
        private const val MIME_PDF = "application/pdf"
        private const val MIME_EPUB = "application/epub+zip"
        private const val MIME_TXT = "text/plain"

        /** PDF 魔数：0x25 0x50 0x44 0x46 0x2D ("%PDF-")。 */
        private val PDF_MAGIC = "%PDF-".toByteArray(Charsets.US_ASCII)
        /** ZIP 魔数：0x50 0x4B 0x03 0x04 ("PK\x03\x04")——EPUB 即 ZIP 容器。 */
        private val ZIP_MAGIC = byteArrayOf(0x50, 0x4B, 0x03, 0x04)

        /** 需要读取的文件头最小字节数。 */
        private const val MAGIC_LEN = 5

        /**
         * 基于文件头魔数识别类型："%PDF-" → PDF；"PK\x03\x04" → EPUB(ZIP)；否则 UNKNOWN。
         * 纯函数（不读 IO）；TXT 由字节内容无法可靠嗅探，由 MIME/扩展名兜底。
         */
        fun sniffFileType(head: ByteArray): ImportFileType = when {
            // Size guard comes first because copyOfRange throws when the head is shorter than the
            // magic.
            head.size >= PDF_MAGIC.size &&
                head.copyOfRange(0, PDF_MAGIC.size).contentEquals(PDF_MAGIC) -> ImportFileType.PDF
            head.size >= ZIP_MAGIC.size &&
                head.copyOfRange(0, ZIP_MAGIC.size).contentEquals(ZIP_MAGIC) -> ImportFileType.EPUB
            else -> ImportFileType.UNKNOWN
        }
    }
}
