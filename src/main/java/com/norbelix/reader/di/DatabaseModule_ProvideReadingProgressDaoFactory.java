/*
 * Provides ReadingProgressDao for injection. get() takes the AppDatabase from databaseProvider,
 * hands it to DatabaseModule's provideReadingProgressDao() and rejects a null result.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.ReadingProgressDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.provideReadingProgressDao(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvideReadingProgressDaoFactory implements Factory<ReadingProgressDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideReadingProgressDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ReadingProgressDao get() {
    // This factory caches nothing, so every call fetches the database and asks the module for a
    // DAO again.
    return provideReadingProgressDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideReadingProgressDaoFactory create(Provider<AppDatabase> databaseProvider) {
    // Creates a new factory each time; the provider is held but not invoked until get().
    return new DatabaseModule_ProvideReadingProgressDaoFactory(databaseProvider);
  }

  public static ReadingProgressDao provideReadingProgressDao(AppDatabase database) {
    // checkNotNullFromProvides throws NullPointerException if the module method yields null.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideReadingProgressDao(database));
  }
}
