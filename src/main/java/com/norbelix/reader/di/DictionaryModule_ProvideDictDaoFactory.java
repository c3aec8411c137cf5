/*
 * Provides DictDao for injection. get() takes the DictDatabase from databaseProvider, passes it to
 * DictionaryModule's provideDictDao() and rejects a null DAO.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.dao.DictDao;
import com.norbelix.reader.data.local.db.DictDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DictionaryModule.provideDictDao(), in the form of the checked-in generated factories.
 */
public final class DictionaryModule_ProvideDictDaoFactory implements Factory<DictDao> {
  private final Provider<DictDatabase> databaseProvider;

  public DictionaryModule_ProvideDictDaoFactory(Provider<DictDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public DictDao get() {
    // The dictionary database is fetched from its provider at call time, and the DAO is requested
    // anew on every call.
    return provideDictDao(databaseProvider.get());
  }

  public static DictionaryModule_ProvideDictDaoFactory create(Provider<DictDatabase> databaseProvider) {
    // Builds a fresh factory that only stores the provider.
    return new DictionaryModule_ProvideDictDaoFactory(databaseProvider);
  }

  public static DictDao provideDictDao(DictDatabase database) {
    // Throws NullPointerException when DictionaryModule's single INSTANCE returns null for the
    // DAO.
    return Preconditions.checkNotNullFromProvides(DictionaryModule.INSTANCE.provideDictDao(database));
  }
}
