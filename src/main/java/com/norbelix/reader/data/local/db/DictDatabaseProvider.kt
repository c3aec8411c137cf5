/*
 * Holds one dictionary database per injected singleton and opens it on first read of database,
 * after logging the file path and its size.
 */
package com.norbelix.reader.data.local.db

import android.content.Context
import android.util.Log

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DictDatabaseProvider @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * 词典数据库实例（懒加载，首次访问时创建）
     */
    val database: DictDatabase by lazy {
        // The asset is copied only when Room first opens the database, so on a fresh install these
        // logs report the file as missing.
        Log.d("DictDatabase", ">>> Database file path: ${dbFile.absolutePath}")
        Log.d("DictDatabase", ">>> Database file exists: ${dbFile.exists()}")
        if (dbFile.exists()) {
            Log.d("DictDatabase", ">>> Database file size: ${dbFile.length()} bytes")
        }
        DictDatabase.create(context)
    }

    /**
     * 数据库文件路径（供诊断使用）
     */
    private val dbFile: File by lazy { context.getDatabasePath(DictDatabase.DATABASE_NAME) }
}
