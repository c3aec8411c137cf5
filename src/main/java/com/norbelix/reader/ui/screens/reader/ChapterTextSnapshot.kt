package com.norbelix.reader.ui.screens.reader

/**
 * 章节文本快照。
 *
 * @param chapterIndex 生成此快照时的章节索引
 * @param text 序列化后的纯文本
 * @param elementStartOffsets 每个元素在 text 中的起始偏移
 * @param elementIndices 每个元素的原始索引
 */
data class ChapterTextSnapshot(
    val chapterIndex: Int,
    val text: String,
    val elementStartOffsets: IntArray,
    val elementIndices: IntArray
) {
    /**
     * Equality is by identity, so two snapshots with the same content are never equal.
     */
    override fun equals(other: Any?): Boolean = this === other
    override fun hashCode(): Int = System.identityHashCode(this)
}
