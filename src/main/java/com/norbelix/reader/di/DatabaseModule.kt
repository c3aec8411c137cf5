/*
 * Builds the app's one Room database and hands its DAOs, plus a VocabularyRepository, to Hilt.
 * provideAppDatabase is singleton-scoped, so every DAO provider below receives the same
 * AppDatabase, and all DAOs work on one database file. The DAO providers are unscoped: Hilt calls
 * them on each injection, and each one asks that shared database for its DAO. ReaderModule's
 * repositories take these DAO bindings as constructor arguments, so removing a provider here
 * breaks every consumer of that DAO.
 */
package com.norbelix.reader.di

import android.content.Context

import androidx.room.Room

import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.AppDatabase
import com.norbelix.reader.data.local.db.BookFileDao
import com.norbelix.reader.data.local.db.CachedBookDao
import com.norbelix.reader.data.local.db.ChapterContentDao
import com.norbelix.reader.data.local.db.EpubCacheDao
import com.norbelix.reader.data.local.db.HighlightDao
import com.norbelix.reader.data.local.db.LibraryBookDao
import com.norbelix.reader.data.local.db.MessageDao
import com.norbelix.reader.data.local.db.PdfBookDao
import com.norbelix.reader.data.local.db.PdfPageDao
import com.norbelix.reader.data.local.db.PostDao
import com.norbelix.reader.data.local.db.PostLikeDao
import com.norbelix.reader.data.local.db.ReadingProgressDao
import com.norbelix.reader.data.local.db.SearchHistoryDao
import com.norbelix.reader.data.local.db.SessionDao
import com.norbelix.reader.data.local.db.UserDao
import com.norbelix.reader.data.local.db.UserShelfBookDao
import com.norbelix.reader.data.local.db.VocabularyDao
import com.norbelix.reader.data.repository.VocabularyRepository

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * Installed in SingletonComponent, so these bindings live as long as the application component and
 * can be injected anywhere in the app.
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * Uses the application context rather than whatever context Hilt was given, so the long-lived
     * database never keeps an Activity alive. Changing the file name would make Room open a
     * different, empty database.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
        // Each migration step from 13 to 24 must be listed. fallbackToDestructiveMigration drops
        // and recreates the database for any version gap without a registered migration, such as a
        // start below 13 or a new schema version whose migration is not added here. All local data
        // is lost in that case.
        return Room.databaseBuilder(
            context.applicationContext,
            AppDatabase::class.java,
            "norbelix_reader.db"
        )
            .addMigrations(
                AppDatabase.MIGRATION_13_14,
                AppDatabase.MIGRATION_14_15,
                AppDatabase.MIGRATION_15_16,
                AppDatabase.MIGRATION_16_17,
                AppDatabase.MIGRATION_17_18,
                AppDatabase.MIGRATION_18_19,
                AppDatabase.MIGRATION_19_20,
                AppDatabase.MIGRATION_20_21,
                AppDatabase.MIGRATION_21_22,
                AppDatabase.MIGRATION_22_23,
                AppDatabase.MIGRATION_23_24
            )
            .fallbackToDestructiveMigration()
            .build()
    }

    /**
     * Unscoped, like every DAO provider below: each injection calls the getter again, but always
     * on the singleton database, so each DAO targets the same file.
     */
    @Provides
    fun provideBookFileDao(database: AppDatabase): BookFileDao {
        return database.bookFileDao()
    }

    @Provides
    fun provideReadingProgressDao(database: AppDatabase): ReadingProgressDao {
        return database.readingProgressDao()
    }

    @Provides
    fun provideCachedBookDao(database: AppDatabase): CachedBookDao {
        return database.cachedBookDao()
    }

    @Provides
    fun provideEpubCacheDao(database: AppDatabase): EpubCacheDao {
        return database.epubCacheDao()
    }

    @Provides
    fun provideUserDao(database: AppDatabase): UserDao {
        return database.userDao()
    }

    @Provides
    fun provideLibraryBookDao(database: AppDatabase): LibraryBookDao {
        return database.libraryBookDao()
    }

    @Provides
    fun provideChapterContentDao(database: AppDatabase): ChapterContentDao {
        return database.chapterContentDao()
    }

    @Provides
    fun provideUserShelfBookDao(database: AppDatabase): UserShelfBookDao {
        return database.userShelfBookDao()
    }

    /**
     * Consumed by SearchHistoryRepository in ReaderModule.
     */
    @Provides
    fun provideSearchHistoryDao(database: AppDatabase): SearchHistoryDao {
        return database.searchHistoryDao()
    }

    /**
     * Also feeds provideVocabularyRepository at the end of this module.
     */
    @Provides
    fun provideVocabularyDao(database: AppDatabase): VocabularyDao {
        return database.vocabularyDao()
    }

    @Provides
    fun providePostDao(database: AppDatabase): PostDao {
        return database.postDao()
    }

    @Provides
    fun providePostLikeDao(database: AppDatabase): PostLikeDao {
        return database.postLikeDao()
    }

    @Provides
    fun provideMessageDao(database: AppDatabase): MessageDao {
        return database.messageDao()
    }

    @Provides
    fun provideSessionDao(database: AppDatabase): SessionDao {
        return database.sessionDao()
    }

    /**
     * The same HighlightDao goes to UserShelfRepository, PdfImportService and HighlightRepository
     * in ReaderModule, so all three work on one highlight table.
     */
    @Provides
    fun provideHighlightDao(database: AppDatabase): HighlightDao {
        return database.highlightDao()
    }

    @Provides
    fun providePdfBookDao(database: AppDatabase): PdfBookDao {
        return database.pdfBookDao()
    }

    @Provides
    fun providePdfPageDao(database: AppDatabase): PdfPageDao {
        return database.pdfPageDao()
    }

    /**
     * Singleton-scoped, so every injector shares one VocabularyRepository. UserApi and
     * PreferencesDataStore are not provided in this module, so Hilt must find bindings for them
     * elsewhere in the graph or the build fails.
     */
    @Provides
    @Singleton
    fun provideVocabularyRepository(
        vocabularyDao: VocabularyDao,
        userApi: UserApi,
        preferencesDataStore: PreferencesDataStore
    ): VocabularyRepository {
        // The three arguments have distinct types, so a mismatch with the constructor's parameter
        // order fails to compile rather than binding the wrong object.
        return VocabularyRepository(vocabularyDao, userApi, preferencesDataStore)
    }
}
