/*
 * Provides VocabularyDao for injection. get() takes the AppDatabase from databaseProvider and
 * hands it to DatabaseModule's provideVocabularyDao(), refusing a null result.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.VocabularyDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.provideVocabularyDao(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvideVocabularyDaoFactory implements Factory<VocabularyDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideVocabularyDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public VocabularyDao get() {
    // Each call reads the provider and calls the module again; this class keeps no DAO between
    // calls.
    return provideVocabularyDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideVocabularyDaoFactory create(Provider<AppDatabase> databaseProvider) {
    // Returns a new factory per call around the unused provider.
    return new DatabaseModule_ProvideVocabularyDaoFactory(databaseProvider);
  }

  public static VocabularyDao provideVocabularyDao(AppDatabase database) {
    // Throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideVocabularyDao(database));
  }
}
