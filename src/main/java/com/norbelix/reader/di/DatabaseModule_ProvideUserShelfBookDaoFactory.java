/*
 * Provides UserShelfBookDao for injection. The AppDatabase from databaseProvider is passed to
 * DatabaseModule's provideUserShelfBookDao(), and a null result is refused.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.UserShelfBookDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.provideUserShelfBookDao(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvideUserShelfBookDaoFactory implements Factory<UserShelfBookDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideUserShelfBookDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public UserShelfBookDao get() {
    // The database is obtained from the provider on each call, and the module is asked for a new
    // DAO every time.
    return provideUserShelfBookDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideUserShelfBookDaoFactory create(Provider<AppDatabase> databaseProvider) {
    // Creates a new factory that stores the provider and leaves it uncalled until get().
    return new DatabaseModule_ProvideUserShelfBookDaoFactory(databaseProvider);
  }

  public static UserShelfBookDao provideUserShelfBookDao(AppDatabase database) {
    // A null from the module throws NullPointerException, so no null DAO reaches an injection
    // site.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideUserShelfBookDao(database));
  }
}
