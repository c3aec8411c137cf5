/*
 * Provides PdfPageDao for injection. get() passes the AppDatabase from databaseProvider to
 * DatabaseModule's providePdfPageDao() and refuses a null result.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.PdfPageDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.providePdfPageDao(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvidePdfPageDaoFactory implements Factory<PdfPageDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvidePdfPageDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PdfPageDao get() {
    // Each call reads the provider and calls the module again; no PdfPageDao is kept between
    // calls.
    return providePdfPageDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvidePdfPageDaoFactory create(Provider<AppDatabase> databaseProvider) {
    // Constructs a new factory per call, holding only the given provider.
    return new DatabaseModule_ProvidePdfPageDaoFactory(databaseProvider);
  }

  public static PdfPageDao providePdfPageDao(AppDatabase database) {
    // A null from the module makes checkNotNullFromProvides throw NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePdfPageDao(database));
  }
}
