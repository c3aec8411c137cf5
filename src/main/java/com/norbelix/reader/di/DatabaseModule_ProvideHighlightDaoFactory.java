/*
 * Provides HighlightDao for injection. get() pulls the AppDatabase from databaseProvider and hands
 * it to DatabaseModule's provideHighlightDao(), which must not return null.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.HighlightDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.provideHighlightDao(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvideHighlightDaoFactory implements Factory<HighlightDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideHighlightDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public HighlightDao get() {
    // The provider is read lazily, on each get() call, and the factory keeps no DAO between calls.
    return provideHighlightDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideHighlightDaoFactory create(Provider<AppDatabase> databaseProvider) {
    // Each create() call returns a new factory that only remembers the provider.
    return new DatabaseModule_ProvideHighlightDaoFactory(databaseProvider);
  }

  public static HighlightDao provideHighlightDao(AppDatabase database) {
    // Throws NullPointerException if the module returns null, so injected fields never receive a
    // null DAO.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideHighlightDao(database));
  }
}
