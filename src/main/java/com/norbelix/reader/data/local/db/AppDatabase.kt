/*
 * Declares the Room database: the entity list fixes the set of tables, version 28 is the schema
 * version Room compares against the file on disk, and each abstract getter hands out the DAO for
 * one area of data. The companion holds single-step Migration objects, each of which raises the
 * schema by exactly one version with raw SQL, so upgrading from 13 means running 13→14, then
 * 14→15, and so on. Because exportSchema is false, no schema JSON is written. The SQL in each
 * migration must therefore produce exactly the tables and indexes the entities describe, or Room's
 * validation after migrating throws.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.norbelix.reader.data.local.entity.*

/**
 * 应用数据库
 *
 * 包含书库、书籍缓存、书籍文件、阅读进度、单词收藏、搜索历史等表
 */
@Database(
    entities = [
        BookFileEntity::class,
        UserShelfBookEntity::class,
        CachedBookEntity::class,
        ChapterContentEntity::class,
        VocabularyCacheEntity::class,
        ReadingProgressEntity::class,
        SearchHistoryEntity::class,
        MessageEntity::class,
        SessionEntity::class,
        HighlightEntity::class,
        PdfBookEntity::class,
        PdfPageEntity::class,
        PostEntity::class,
        PostLikeEntity::class,
        EpubCacheEntity::class,
        LibraryBookEntity::class,
        LibraryBookFtsEntity::class,
        UserEntity::class
    ],
    version = 28,
    exportSchema = false
)
/**
 * The class is abstract because Room generates the concrete subclass that implements every DAO
 * getter below.
 */
abstract class AppDatabase : RoomDatabase() {

    // Each getter's DAO can only query tables whose entity appears in the entities array above, or
    // Room's compile-time checks reject it.
    abstract fun bookFileDao(): BookFileDao
    abstract fun userShelfBookDao(): UserShelfBookDao
    abstract fun cachedBookDao(): CachedBookDao
    abstract fun chapterContentDao(): ChapterContentDao
    abstract fun vocabularyDao(): VocabularyDao
    abstract fun readingProgressDao(): ReadingProgressDao
    abstract fun searchHistoryDao(): SearchHistoryDao
    abstract fun messageDao(): MessageDao
    abstract fun sessionDao(): SessionDao
    abstract fun highlightDao(): HighlightDao
    abstract fun pdfBookDao(): PdfBookDao
    abstract fun pdfPageDao(): PdfPageDao
    abstract fun userDao(): UserDao
    abstract fun epubCacheDao(): EpubCacheDao
    abstract fun postDao(): PostDao
    abstract fun postLikeDao(): PostLikeDao
    abstract fun libraryBookDao(): LibraryBookDao

    // Room builds an upgrade path from consecutive Migration(start, end) pairs, so each object
    // here only covers its own single step.
    companion object {
        /**
         * v13 → v14：user_shelf_books 增加本地书相关列，chapter_contents 加 chapterTitle
         */
        val MIGRATION_13_14 = object : androidx.room.migration.Migration(13, 14) {
            // ALTER TABLE ADD COLUMN fills existing rows with the column's DEFAULT, and SQLite
            // refuses to add a NOT NULL column without a non-null default. So every old shelf row
            // gets isLocalBook=0, totalChapters=0 and fileSize=0.
            override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE user_shelf_books ADD COLUMN isLocalBook INTEGER NOT NULL DEFAULT 0")
                // Nullable columns added without a DEFAULT read as NULL for every existing row.
                db.execSQL("ALTER TABLE user_shelf_books ADD COLUMN coverLocalPath TEXT")
                db.execSQL("ALTER TABLE user_shelf_books ADD COLUMN epubFilePath TEXT")
                db.execSQL("ALTER TABLE user_shelf_books ADD COLUMN totalChapters INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE user_shelf_books ADD COLUMN language TEXT")
                db.execSQL("ALTER TABLE user_shelf_books ADD COLUMN fileSize INTEGER NOT NULL DEFAULT 0")
                // Chapters already cached before the upgrade keep a NULL chapterTitle.
                db.execSQL("ALTER TABLE chapter_contents ADD COLUMN chapterTitle TEXT")
            }
        }

        /**
         * v14 → v15：新增消息通知 / 会话索引两张表
         */
        val MIGRATION_14_15 = object : androidx.room.migration.Migration(14, 15) {
            // SQLiteOpenHelper runs the upgrade inside a transaction, so a failing statement here
            // rolls back the whole step instead of leaving only one of the two tables created.
            override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                // IF NOT EXISTS leaves an already present messages table untouched, even if its
                // columns differ from this definition.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS messages (
                        msgId TEXT NOT NULL PRIMARY KEY,
                        seqId INTEGER NOT NULL,
                        userId INTEGER NOT NULL,
                        scope TEXT NOT NULL,
                        type TEXT NOT NULL,
                        payloadJson TEXT NOT NULL,
                        isRead INTEGER NOT NULL,
                        createdAt INTEGER NOT NULL
                    )
                """.trimIndent())
                // Plain CREATE INDEX without IF NOT EXISTS fails when the index already exists,
                // which aborts the migration. The names follow Room's default index_table_columns
                // form, which Room matches against indices declared on the entity.
                db.execSQL("CREATE INDEX index_messages_scope_userId_isRead_seqId ON messages(scope, userId, isRead, seqId)")
                db.execSQL("CREATE INDEX index_messages_userId_scope_seqId ON messages(userId, scope, seqId)")
                // The composite primary key allows only one session row per (userId, scope) pair.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS sessions (
                        userId INTEGER NOT NULL,
                        scope TEXT NOT NULL,
                        unreadCount INTEGER NOT NULL,
                        lastSeq INTEGER NOT NULL,
                        lastMsgSummary TEXT,
                        lastUpdatedAt INTEGER NOT NULL,
                        PRIMARY KEY(userId, scope)
                    )
                """.trimIndent())
            }
        }

        /**
         * v15 → v16：chapter_contents 加 chapterLevel + tocAnchor
         */
        val MIGRATION_15_16 = object : androidx.room.migration.Migration(15, 16) {
            // Both columns are nullable, so existing chapter rows read NULL for both level and
            // anchor.
            override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE chapter_contents ADD COLUMN chapterLevel INTEGER")
                db.execSQL("ALTER TABLE chapter_contents ADD COLUMN tocAnchor TEXT")
            }
        }

        /**
         * v16 → v17：新增本地高亮笔记表，支持逻辑删除与增量同步。
         */
        val MIGRATION_16_17 = object : androidx.room.migration.Migration(16, 17) {
            // With the key (userId, bookId, clientUuid), the same clientUuid may occur under
            // different books or users. The nullable deletedAt lets a row stay in the table with a
            // deletion time.
            override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS highlights (
                        userId INTEGER NOT NULL,
                        bookId INTEGER NOT NULL,
                        clientUuid TEXT NOT NULL,
                        chapterIndex INTEGER NOT NULL,
                        startOffsetInChapter INTEGER NOT NULL,
                        endOffsetInChapter INTEGER NOT NULL,
                        selectedText TEXT NOT NULL,
                        style TEXT NOT NULL,
                        color TEXT NOT NULL,
                        note TEXT,
                        createdAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL,
                        deletedAt INTEGER,
                        PRIMARY KEY(userId, bookId, clientUuid)
                    )
                """.trimIndent())
                // Both indexes lead with (userId, bookId), so they serve queries that filter by
                // user and book and then by chapterIndex or updatedAt.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_highlights_userId_bookId_chapterIndex ON highlights(userId, bookId, chapterIndex)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_highlights_userId_bookId_updatedAt ON highlights(userId, bookId, updatedAt)")
            }
        }

        /**
         * v17 → v18：PDF 双通道支持
         *
         *  - user_shelf_books: sourceFormat / totalPages / pdfTaskId（书库索引扩展）
         *  - reading_progress: sourceFormat（按格式分发阅读器）
         *  - highlights: 重建表，nullable 化 startOffset/endOffset，
         *    新增 sourceFormat/pageIndex/quadRange
         *  - 新增 pdf_books / pdf_pages 缓存表
         */
        val MIGRATION_17_18 = object : androidx.room.migration.Migration(17, 18) {
            // SQLite ALTER TABLE cannot drop a NOT NULL constraint, so highlights is rebuilt in
            // order: create highlights_new, copy the rows, drop the old table, rename, then
            // recreate the indexes. Dropping before the copy would lose every highlight.
            override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                // 1. user_shelf_books 扩展
                db.execSQL("ALTER TABLE user_shelf_books ADD COLUMN sourceFormat TEXT NOT NULL DEFAULT 'reflow'")
                // Existing shelf rows get totalPages=0, and pdfTaskId stays NULL.
                db.execSQL("ALTER TABLE user_shelf_books ADD COLUMN totalPages INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE user_shelf_books ADD COLUMN pdfTaskId TEXT")

                // 2. reading_progress 加 sourceFormat
                db.execSQL("ALTER TABLE reading_progress ADD COLUMN sourceFormat TEXT NOT NULL DEFAULT 'reflow'")

                // 3. highlights 重建表（字段重构）
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS highlights_new (
                        userId INTEGER NOT NULL,
                        bookId INTEGER NOT NULL,
                        clientUuid TEXT NOT NULL,
                        chapterIndex INTEGER NOT NULL,
                        startOffsetInChapter INTEGER,
                        endOffsetInChapter INTEGER,
                        selectedText TEXT NOT NULL,
                        style TEXT NOT NULL,
                        color TEXT NOT NULL,
                        note TEXT,
                        createdAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL,
                        deletedAt INTEGER,
                        sourceFormat TEXT NOT NULL DEFAULT 'reflow',
                        pageIndex INTEGER,
                        quadRange TEXT,
                        PRIMARY KEY(userId, bookId, clientUuid)
                    )
                """.trimIndent())
                // Every old row is copied as a reflow highlight. sourceFormat is written as
                // 'reflow', pageIndex and quadRange as NULL, and the offsets carry over unchanged.
                db.execSQL("""
                    INSERT INTO highlights_new (userId, bookId, clientUuid, chapterIndex,
                        startOffsetInChapter, endOffsetInChapter, selectedText, style, color, note,
                        createdAt, updatedAt, deletedAt, sourceFormat, pageIndex, quadRange)
                    SELECT userId, bookId, clientUuid, chapterIndex,
                        startOffsetInChapter, endOffsetInChapter, selectedText, style, color, note,
                        createdAt, updatedAt, deletedAt, 'reflow', NULL, NULL
                    FROM highlights
                """.trimIndent())
                // Dropping highlights also drops its indexes, which is why both are created again
                // right after the rename.
                db.execSQL("DROP TABLE highlights")
                db.execSQL("ALTER TABLE highlights_new RENAME TO highlights")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_highlights_userId_bookId_chapterIndex ON highlights(userId, bookId, chapterIndex)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_highlights_userId_bookId_updatedAt ON highlights(userId, bookId, updatedAt)")

                // 4. pdf_books / pdf_pages
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS pdf_books (
                        bookId INTEGER NOT NULL PRIMARY KEY,
                        title TEXT NOT NULL,
                        author TEXT,
                        totalPages INTEGER NOT NULL,
                        outlineJson TEXT,
                        coverUrl TEXT,
                        cachedAt INTEGER NOT NULL
                    )
                """.trimIndent())
                db.execSQL("CREATE INDEX IF NOT EXISTS index_pdf_books_bookId ON pdf_books(bookId)")

                // The key (bookId, pageIndex) holds one cached row per page of a book.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS pdf_pages (
                        bookId INTEGER NOT NULL,
                        pageIndex INTEGER NOT NULL,
                        pageWidthPt REAL NOT NULL,
                        pageHeightPt REAL NOT NULL,
                        imageUrlThumb TEXT,
                        imageUrlStandard TEXT,
                        imageUrlRetina TEXT,
                        textLayerJson TEXT NOT NULL,
                        isScanned INTEGER NOT NULL,
                        cachedAt INTEGER NOT NULL,
                        PRIMARY KEY(bookId, pageIndex)
                    )
                """.trimIndent())
                db.execSQL("CREATE INDEX IF NOT EXISTS index_pdf_pages_bookId ON pdf_pages(bookId)")
            }
        }

        /**
         * v18 → v19：CloudBook 整合
         *
         *  - user_shelf_books: 新增 cloudBookId / origin 两列
         *  - 升级策略：本地 isLocalBook=1 改 origin='local-parsed'，cloudBookId=NULL；
         *             云端 isLocalBook=0 改 origin='cloud-only'，cloudBookId=原 bookId
         */
        val MIGRATION_18_19 = object : androidx.room.migration.Migration(18, 19) {
            // The UPDATE below has no WHERE, so every shelf row is rewritten. Both CASE
            // expressions test the same isLocalBook value, which keeps origin and cloudBookId
            // consistent.
            override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                // 1. 新增列（默认空 + 'local-parsed'，旧 isLocalBook=1 行天然对齐）
                db.execSQL("ALTER TABLE user_shelf_books ADD COLUMN cloudBookId INTEGER")
                // The DEFAULT first gives every existing row 'local-parsed', and the UPDATE then
                // sets it from isLocalBook. For example, isLocalBook=0 with bookId=42 ends as
                // origin='cloud-only' and cloudBookId=42, while isLocalBook=1 stays 'local-parsed'
                // with cloudBookId NULL.
                db.execSQL("ALTER TABLE user_shelf_books ADD COLUMN origin TEXT NOT NULL DEFAULT 'local-parsed'")
                // 2. 云端行设为 cloud-only 并记原 bookId
                db.execSQL("""
                    UPDATE user_shelf_books
                    SET origin = CASE WHEN isLocalBook = 1 THEN 'local-parsed' ELSE 'cloud-only' END,
                        cloudBookId = CASE WHEN isLocalBook = 1 THEN NULL ELSE bookId END
                """.trimIndent())
            }
        }

        /**
         * v19 → v20：highlights 重建表
         *
         *  - 加 coordSystem 字段（'flowable_text' / 'pdf_quad'）
         *  - 把现有行按 sourceFormat 填 coordSystem：
         *      sourceFormat='pdf' → coordSystem='pdf_quad'
         *      其他              → coordSystem='flowable_text'
         */
        val MIGRATION_19_20 = object : androidx.room.migration.Migration(19, 20) {
            // This is a second rebuild of highlights so that coordSystem can be NOT NULL with a
            // value derived per row. It uses the same create, copy, drop, rename and reindex
            // sequence as 17→18.
            override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS highlights_new (
                        userId INTEGER NOT NULL,
                        bookId INTEGER NOT NULL,
                        clientUuid TEXT NOT NULL,
                        chapterIndex INTEGER NOT NULL,
                        startOffsetInChapter INTEGER,
                        endOffsetInChapter INTEGER,
                        selectedText TEXT NOT NULL,
                        style TEXT NOT NULL,
                        color TEXT NOT NULL,
                        note TEXT,
                        createdAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL,
                        deletedAt INTEGER,
                        coordSystem TEXT NOT NULL DEFAULT 'flowable_text',
                        sourceFormat TEXT NOT NULL DEFAULT 'reflow',
                        pageIndex INTEGER,
                        quadRange TEXT,
                        PRIMARY KEY(userId, bookId, clientUuid)
                    )
                """.trimIndent())
                // A row with sourceFormat='pdf' gets coordSystem='pdf_quad'. 'reflow' or any other
                // value gets 'flowable_text'. sourceFormat itself is copied unchanged, and because
                // it is NOT NULL the ELSE branch never sees a NULL.
                db.execSQL("""
                    INSERT INTO highlights_new (userId, bookId, clientUuid, chapterIndex,
                        startOffsetInChapter, endOffsetInChapter, selectedText, style, color, note,
                        createdAt, updatedAt, deletedAt, coordSystem, sourceFormat, pageIndex, quadRange)
                    SELECT userId, bookId, clientUuid, chapterIndex,
                        startOffsetInChapter, endOffsetInChapter, selectedText, style, color, note,
                        createdAt, updatedAt, deletedAt,
                        CASE WHEN sourceFormat = 'pdf' THEN 'pdf_quad' ELSE 'flowable_text' END,
                        sourceFormat,
                        pageIndex, quadRange
                    FROM highlights
                """.trimIndent())
                // The drop must come after the copy. The old indexes go with the table and are
                // recreated below under the same names.
                db.execSQL("DROP TABLE highlights")
                db.execSQL("ALTER TABLE highlights_new RENAME TO highlights")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_highlights_userId_bookId_chapterIndex ON highlights(userId, bookId, chapterIndex)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_highlights_userId_bookId_updatedAt ON highlights(userId, bookId, updatedAt)")
            }
        }

        /**
         * v20 → v21：highlights 加 cloudBookId 槽
         */
        val MIGRATION_20_21 = object : androidx.room.migration.Migration(20, 21) {
            // The column is nullable with no default, so existing highlights get a NULL
            // cloudBookId.
            override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE highlights ADD COLUMN cloudBookId INTEGER")
            }
        }

        /**
         * v21 → v22：reading_progress 加 cloudBookId 列。
         * 迁移前老行 NULL，不回填。
         */
        val MIGRATION_21_22 = object : androidx.room.migration.Migration(21, 22) {
            override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE reading_progress ADD COLUMN cloudBookId INTEGER")
            }
        }

        /**
         * v22 → v23：user_shelf_books 加 contentHash 列，并建 (userId, contentHash) 索引。
         * 老行 NULL。
         */
        val MIGRATION_22_23 = object : androidx.room.migration.Migration(22, 23) {
            override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE user_shelf_books ADD COLUMN contentHash TEXT")
                // SQLite stores NULL keys in an index, so old rows with a NULL contentHash are
                // still indexed under their userId.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_user_shelf_books_userId_contentHash ON user_shelf_books(userId, contentHash)")
            }
        }

        /**
         * v23 → v24：user_shelf_books 新增 cloudCoverUrl / localCacheBookId 两列。
         * 老行 NULL。
         */
        val MIGRATION_23_24 = object : androidx.room.migration.Migration(23, 24) {
            override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE user_shelf_books ADD COLUMN cloudCoverUrl TEXT")
                db.execSQL("ALTER TABLE user_shelf_books ADD COLUMN localCacheBookId INTEGER")
            }
        }
    }
}
