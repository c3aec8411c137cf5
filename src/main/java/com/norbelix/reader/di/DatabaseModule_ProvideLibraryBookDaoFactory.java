/*
 * Provides LibraryBookDao for injection. The AppDatabase from databaseProvider goes to
 * DatabaseModule's provideLibraryBookDao(), and a null result is rejected.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.LibraryBookDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.provideLibraryBookDao(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvideLibraryBookDaoFactory implements Factory<LibraryBookDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideLibraryBookDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public LibraryBookDao get() {
    // Each call fetches the database from the provider and asks the module again; this class holds
    // no DAO of its own.
    return provideLibraryBookDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideLibraryBookDaoFactory create(Provider<AppDatabase> databaseProvider) {
    // Wraps the given provider in a new factory without calling it.
    return new DatabaseModule_ProvideLibraryBookDaoFactory(databaseProvider);
  }

  public static LibraryBookDao provideLibraryBookDao(AppDatabase database) {
    // The static route skips the provider for callers holding a database. A null return throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideLibraryBookDao(database));
  }
}
