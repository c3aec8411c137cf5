package com.norbelix.reader.data.repository

/** EPUB 导入日志标签 */
private const val TAG = "EpubImportService"
