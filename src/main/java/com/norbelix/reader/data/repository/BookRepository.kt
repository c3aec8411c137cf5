package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import java.io.File

/**
 * This is file-private, so other files in this package can declare their own TAG.
 */
private const val TAG = "BookRepository"

/**
 * 书籍是否具备可用于重新渲染的本地缓存源：
 * 需有 localCacheBookId 或 bookId 为负，且 EPUB 文件路径非空并且文件存在。
 */
fun hasLocalSourceOf(entity: UserShelfBookEntity): Boolean =
    (entity.localCacheBookId != null || entity.bookId < 0L) &&
        entity.epubFilePath?.let { File(it).exists() } == true

/** 渲染用的书籍 id：优先取本地缓存 id */
fun renderBookIdOf(entity: UserShelfBookEntity): Long =
    entity.localCacheBookId ?: entity.bookId
