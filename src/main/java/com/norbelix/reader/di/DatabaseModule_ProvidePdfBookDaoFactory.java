/*
 * Provides PdfBookDao for injection by calling DatabaseModule's providePdfBookDao() with the
 * AppDatabase taken from databaseProvider and rejecting null.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.PdfBookDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.providePdfBookDao(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvidePdfBookDaoFactory implements Factory<PdfBookDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvidePdfBookDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PdfBookDao get() {
    // The database is requested from the provider at call time, and the DAO is produced anew each
    // time.
    return providePdfBookDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvidePdfBookDaoFactory create(Provider<AppDatabase> databaseProvider) {
    // Builds a fresh factory around the provider without touching it.
    return new DatabaseModule_ProvidePdfBookDaoFactory(databaseProvider);
  }

  public static PdfBookDao providePdfBookDao(AppDatabase database) {
    // Throws NullPointerException when the module hands back null instead of a DAO.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePdfBookDao(database));
  }
}
