/*
 * Provides PostDao for injection. get() feeds the AppDatabase from databaseProvider into
 * DatabaseModule's providePostDao() and rejects a null DAO.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.PostDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.providePostDao(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvidePostDaoFactory implements Factory<PostDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvidePostDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PostDao get() {
    // Nothing is stored between calls: the provider and the module are asked again on every get().
    return providePostDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvidePostDaoFactory create(Provider<AppDatabase> databaseProvider) {
    // Returns a new factory that keeps the provider uncalled until get().
    return new DatabaseModule_ProvidePostDaoFactory(databaseProvider);
  }

  public static PostDao providePostDao(AppDatabase database) {
    // NullPointerException results if the module returns null.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePostDao(database));
  }
}
