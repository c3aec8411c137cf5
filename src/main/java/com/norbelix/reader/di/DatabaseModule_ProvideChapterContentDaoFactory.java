/*
 * Provides ChapterContentDao for injection. get() takes the AppDatabase from databaseProvider,
 * hands it to DatabaseModule's provideChapterContentDao() and rejects a null DAO.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.ChapterContentDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.provideChapterContentDao(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvideChapterContentDaoFactory implements Factory<ChapterContentDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideChapterContentDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ChapterContentDao get() {
    // The database is fetched on every call, not at construction, so building this factory calls
    // nothing on the provider.
    return provideChapterContentDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideChapterContentDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideChapterContentDaoFactory(databaseProvider);
  }

  public static ChapterContentDao provideChapterContentDao(AppDatabase database) {
    // The static form serves callers that already hold an AppDatabase. A null return from the
    // module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideChapterContentDao(database));
  }
}
