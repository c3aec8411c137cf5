/*
 * Provides PostLikeDao for injection. The AppDatabase obtained from databaseProvider goes to
 * DatabaseModule's providePostLikeDao(), whose result must not be null.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.PostLikeDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.providePostLikeDao(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvidePostLikeDaoFactory implements Factory<PostLikeDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvidePostLikeDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PostLikeDao get() {
    // The database is looked up lazily on each call, so constructing the factory triggers no
    // database work here.
    return providePostLikeDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvidePostLikeDaoFactory create(Provider<AppDatabase> databaseProvider) {
    // Wraps the provider in a fresh factory on every call.
    return new DatabaseModule_ProvidePostLikeDaoFactory(databaseProvider);
  }

  public static PostLikeDao providePostLikeDao(AppDatabase database) {
    // The static form lets callers pass a database directly. A null DAO from the module throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePostLikeDao(database));
  }
}
