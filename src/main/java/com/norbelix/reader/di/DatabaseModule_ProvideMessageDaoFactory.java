/*
 * Provides MessageDao for injection. get() obtains the AppDatabase through databaseProvider and
 * calls DatabaseModule's provideMessageDao() with it, refusing a null DAO.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.MessageDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.provideMessageDao(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvideMessageDaoFactory implements Factory<MessageDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideMessageDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public MessageDao get() {
    // There is no caching in this factory: each call goes through the provider and the module once
    // more.
    return provideMessageDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideMessageDaoFactory create(Provider<AppDatabase> databaseProvider) {
    // Returns a new factory per call; the provider is only stored, not invoked.
    return new DatabaseModule_ProvideMessageDaoFactory(databaseProvider);
  }

  public static MessageDao provideMessageDao(AppDatabase database) {
    // checkNotNullFromProvides turns a null module result into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideMessageDao(database));
  }
}
