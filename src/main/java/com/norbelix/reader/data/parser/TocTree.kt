package com.norbelix.reader.data.parser

/**
 * 目录解析产物。
 *
 * key 为相对 OPF 目录规范化后的 EPUB 内文档 href（如 `OPS/text/chap01.xhtml`）。
 *
 * value 是该文档对应的目录条目列表（可能含多个条目，按出现顺序追加）。
 */
data class TocTree(val entries: Map<String, List<TocEntry>>) {
    fun titlesFor(resolvedHref: String): List<TocEntry> =
        entries[resolvedHref] ?: emptyList()

    val isEmpty: Boolean get() = entries.isEmpty()
}
