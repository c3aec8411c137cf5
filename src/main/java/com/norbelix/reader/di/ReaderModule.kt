/*
 * Wires the reader's repositories and import services for Hilt, each as an application-wide
 * singleton. The DAOs come from DatabaseModule's single AppDatabase. Repositories that take the
 * same DAO, such as HighlightDao in UserShelfRepository, PdfImportService and HighlightRepository,
 * therefore share one set of tables. The APIs, PreferencesDataStore, Json, ImportFileTypeDetector,
 * ContentUploadService and PrivacyManager are not provided here, so they need bindings elsewhere
 * in the graph. Each provider only forwards its arguments, in order, to a constructor.
 */
package com.norbelix.reader.di

import android.content.Context

import com.norbelix.reader.data.api.BookApi
import com.norbelix.reader.data.api.ContentApi
import com.norbelix.reader.data.api.HighlightApi
import com.norbelix.reader.data.api.PdfApi
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.ChapterContentDao
import com.norbelix.reader.data.local.db.EpubCacheDao
import com.norbelix.reader.data.local.db.HighlightDao
import com.norbelix.reader.data.local.db.LibraryBookDao
import com.norbelix.reader.data.local.db.PdfBookDao
import com.norbelix.reader.data.local.db.PdfPageDao
import com.norbelix.reader.data.local.db.PostDao
import com.norbelix.reader.data.local.db.PostLikeDao
import com.norbelix.reader.data.local.db.ReadingProgressDao
import com.norbelix.reader.data.local.db.SearchHistoryDao
import com.norbelix.reader.data.local.db.UserShelfBookDao
import com.norbelix.reader.data.parser.EpubParser
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.data.repository.ContentUploadService
import com.norbelix.reader.data.repository.EpubImportService
import com.norbelix.reader.data.repository.HighlightRepository
import com.norbelix.reader.data.repository.ImportFileTypeDetector
import com.norbelix.reader.data.repository.NotificationRepository
import com.norbelix.reader.data.repository.PdfImportService
import com.norbelix.reader.data.repository.PostRepository
import com.norbelix.reader.data.repository.SearchHistoryRepository
import com.norbelix.reader.data.repository.UserShelfRepository
import com.norbelix.reader.util.PrivacyManager

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import kotlinx.serialization.json.Json

@Module
@InstallIn(SingletonComponent::class)
object ReaderModule {

    /**
     * BookRepository and EpubImportService receive the same EpubParser instance, because
     * provideEpubParser is singleton-scoped.
     */
    @Provides
    @Singleton
    fun provideBookRepository(
        @ApplicationContext context: Context,
        libraryBookDao: LibraryBookDao,
        bookApi: BookApi,
        epubCacheDao: EpubCacheDao,
        chapterContentDao: ChapterContentDao,
        preferencesDataStore: PreferencesDataStore,
        userShelfBookDao: UserShelfBookDao,
        contentApi: ContentApi,
        epubParser: EpubParser
    ): BookRepository {
        // All nine arguments have distinct types, so passing them in an order other than the
        // constructor's fails to compile instead of misbinding.
        return BookRepository(
            context,
            libraryBookDao,
            bookApi,
            epubCacheDao,
            chapterContentDao,
            preferencesDataStore,
            userShelfBookDao,
            contentApi,
            epubParser
        )
    }

    /**
     * ReadingProgressDao and HighlightDao here are the same instances PdfImportService receives,
     * so both services work on the same progress and highlight tables.
     */
    @Provides
    @Singleton
    fun provideUserShelfRepository(
        userShelfBookDao: UserShelfBookDao,
        userApi: UserApi,
        readingProgressDao: ReadingProgressDao,
        highlightDao: HighlightDao
    ): UserShelfRepository {
        return UserShelfRepository(
            userShelfBookDao,
            userApi,
            readingProgressDao,
            highlightDao
        )
    }

    @Provides
    @Singleton
    fun provideSearchHistoryRepository(
        searchHistoryDao: SearchHistoryDao
    ): SearchHistoryRepository {
        return SearchHistoryRepository(searchHistoryDao)
    }

    @Provides
    @Singleton
    fun providePostRepository(
        postDao: PostDao,
        postLikeDao: PostLikeDao,
        userApi: UserApi,
        preferencesDataStore: PreferencesDataStore
    ): PostRepository {
        return PostRepository(postDao, postLikeDao, userApi, preferencesDataStore)
    }

    /**
     * Json is injected rather than built here, so NotificationRepository uses whatever Json
     * configuration the graph binds.
     */
    @Provides
    @Singleton
    fun provideNotificationRepository(
        userApi: UserApi,
        preferencesDataStore: PreferencesDataStore,
        json: Json
    ): NotificationRepository {
        return NotificationRepository(userApi, preferencesDataStore, json)
    }

    /**
     * Singleton-scoped, so every consumer of EpubParser in this module gets one shared instance.
     */
    @Provides
    @Singleton
    fun provideEpubParser(): EpubParser {
        return EpubParser()
    }

    /**
     * EpubImportService shares UserShelfBookDao and ChapterContentDao with BookRepository, over
     * the same database. ImportFileTypeDetector and ContentUploadService come from outside this
     * module.
     */
    @Provides
    @Singleton
    fun provideEpubImportService(
        @ApplicationContext context: Context,
        epubParser: EpubParser,
        userShelfBookDao: UserShelfBookDao,
        chapterContentDao: ChapterContentDao,
        preferencesDataStore: PreferencesDataStore,
        importFileTypeDetector: ImportFileTypeDetector,
        contentUploadService: ContentUploadService
    ): EpubImportService {
        return EpubImportService(
            context,
            epubParser,
            userShelfBookDao,
            chapterContentDao,
            preferencesDataStore,
            importFileTypeDetector,
            contentUploadService
        )
    }

    /**
     * Takes ten dependencies, including the ReadingProgressDao and HighlightDao shared with
     * UserShelfRepository. This is the only provider in this module that receives PrivacyManager.
     */
    @Provides
    @Singleton
    fun providePdfImportService(
        @ApplicationContext context: Context,
        pdfApi: PdfApi,
        userShelfBookDao: UserShelfBookDao,
        pdfBookDao: PdfBookDao,
        pdfPageDao: PdfPageDao,
        readingProgressDao: ReadingProgressDao,
        highlightDao: HighlightDao,
        preferencesDataStore: PreferencesDataStore,
        privacyManager: PrivacyManager,
        importFileTypeDetector: ImportFileTypeDetector
    ): PdfImportService {
        return PdfImportService(
            context,
            pdfApi,
            userShelfBookDao,
            pdfBookDao,
            pdfPageDao,
            readingProgressDao,
            highlightDao,
            preferencesDataStore,
            privacyManager,
            importFileTypeDetector
        )
    }

    /**
     * Pairs HighlightApi with the same HighlightDao given to UserShelfRepository and
     * PdfImportService.
     */
    @Provides
    @Singleton
    fun provideHighlightRepository(
        highlightApi: HighlightApi,
        highlightDao: HighlightDao
    ): HighlightRepository {
        return HighlightRepository(highlightApi, highlightDao)
    }
}
