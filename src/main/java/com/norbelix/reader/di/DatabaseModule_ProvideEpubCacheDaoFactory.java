/*
 * Provides EpubCacheDao for injection by passing the AppDatabase from databaseProvider to
 * DatabaseModule's provideEpubCacheDao() and refusing a null result.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.EpubCacheDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.provideEpubCacheDao(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvideEpubCacheDaoFactory implements Factory<EpubCacheDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideEpubCacheDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public EpubCacheDao get() {
    // Nothing is cached here: every call reads the provider and asks the module for the DAO again.
    return provideEpubCacheDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideEpubCacheDaoFactory create(Provider<AppDatabase> databaseProvider) {
    // create() builds a fresh factory each time; the factory only stores the provider it is given.
    return new DatabaseModule_ProvideEpubCacheDaoFactory(databaseProvider);
  }

  public static EpubCacheDao provideEpubCacheDao(AppDatabase database) {
    // A null DAO from the module makes checkNotNullFromProvides throw NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideEpubCacheDao(database));
  }
}
