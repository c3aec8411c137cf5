package com.norbelix.reader.data.local.db

import android.content.Context
import android.util.Log

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.norbelix.reader.data.local.dao.DictDao
import com.norbelix.reader.data.local.entity.DictWord

private const val TAG = "DictDatabase"

/**
 * Version is bumped with no migrations supplied, so any schema change goes through the destructive
 * fallback in create.
 */
@Database(
    entities = [DictWord::class],
    version = 1,
    exportSchema = false
)
abstract class DictDatabase : RoomDatabase() {

    /**
     * 词典 DAO
     */
    abstract fun dictDao(): DictDao

    companion object {
        /**
         * 词典数据库名称
         */
        const val DATABASE_NAME = "dictionary.db"

        /**
         * 预打包数据库 asset 路径
         * Room 会从此复制到应用内部存储后打开。
         */
        private const val ASSET_PATH = "dictionary/dictionary.db"

        /**
         * 创建词典数据库 Room 实例。
         *
         * 使用 `createFromAsset` 从预打包 .db 文件初始化 —— Room 会
         * 复制到内部存储后打开。
         *
         * @param context 应用上下文
         * @return 词典数据库实例
         */
        fun create(context: Context): DictDatabase {
            // Room opens the database lazily, so the asset is not copied here but on first access.
            Log.d(TAG, ">>> Creating DictDatabase from asset: $ASSET_PATH")
            // Each call builds a separate Room instance; keep one per process, as
            // DictDatabaseProvider does. createFromAsset copies only when the database file does
            // not exist yet.
            return Room.databaseBuilder(
                context.applicationContext,
                DictDatabase::class.java,
                DATABASE_NAME
            )
                // 从预打包 asset 创建 — Room 先复制再打开
                .createFromAsset(ASSET_PATH)
                // 版本升级时销毁重建
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
