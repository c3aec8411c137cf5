/*
 * Provides SessionDao for injection. get() reads the AppDatabase from databaseProvider and calls
 * DatabaseModule's provideSessionDao() with it, rejecting null.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.SessionDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.provideSessionDao(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvideSessionDaoFactory implements Factory<SessionDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideSessionDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SessionDao get() {
    // Every call goes back to the provider and the module; the factory keeps no SessionDao.
    return provideSessionDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideSessionDaoFactory create(Provider<AppDatabase> databaseProvider) {
    // Builds a new factory around the provider without calling it.
    return new DatabaseModule_ProvideSessionDaoFactory(databaseProvider);
  }

  public static SessionDao provideSessionDao(AppDatabase database) {
    // Throws NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSessionDao(database));
  }
}
