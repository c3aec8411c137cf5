/*
 * Supplies the dictionary stack as app-wide singletons: a lenient Gson, a DictDatabaseProvider
 * built from the application context, the DictDatabase taken from that provider, its DictDao, and
 * one shared SearchResultCache.
 */
package com.norbelix.reader.di

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.norbelix.reader.data.cache.SearchResultCache
import com.norbelix.reader.data.local.dao.DictDao
import com.norbelix.reader.data.local.db.DictDatabase
import com.norbelix.reader.data.local.db.DictDatabaseProvider

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DictionaryModule {

    /**
     * setLenient makes Gson accept malformed JSON, such as unquoted names or single-quoted
     * strings. The instance is shared by anything that injects Gson.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson {
        return GsonBuilder()
            .setLenient()
            .create()
    }

    @Provides
    @Singleton
    fun provideDictDatabaseProvider(
        @ApplicationContext context: Context
    ): DictDatabaseProvider {
        return DictDatabaseProvider(context)
    }

    /**
     * Reads the provider's database property. Because the provider is a singleton, the database
     * and the DictDao built on it come from that one provider.
     */
    @Provides
    @Singleton
    fun provideDictDatabase(
        provider: DictDatabaseProvider
    ): DictDatabase {
        return provider.database
    }

    @Provides
    @Singleton
    fun provideDictDao(
        database: DictDatabase
    ): DictDao {
        return database.dictDao()
    }

    @Provides
    @Singleton
    fun provideSearchResultCache(): SearchResultCache {
        return SearchResultCache()
    }
}
