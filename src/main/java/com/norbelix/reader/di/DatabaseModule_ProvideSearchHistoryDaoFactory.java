/*
 * Provides SearchHistoryDao for injection by passing the AppDatabase from databaseProvider to
 * DatabaseModule's provideSearchHistoryDao() and refusing a null DAO.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.SearchHistoryDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.provideSearchHistoryDao(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvideSearchHistoryDaoFactory implements Factory<SearchHistoryDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideSearchHistoryDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SearchHistoryDao get() {
    // The provider is consulted at call time, and no DAO survives between calls in this class.
    return provideSearchHistoryDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideSearchHistoryDaoFactory create(Provider<AppDatabase> databaseProvider) {
    // Each call returns a fresh factory that only stores the provider.
    return new DatabaseModule_ProvideSearchHistoryDaoFactory(databaseProvider);
  }

  public static SearchHistoryDao provideSearchHistoryDao(AppDatabase database) {
    // Callers already holding an AppDatabase can use this directly. A null module result throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSearchHistoryDao(database));
  }
}
