/*
 * Provides DictDatabase for injection. get() takes a DictDatabaseProvider from providerProvider,
 * asks DictionaryModule's provideDictDatabase() for the database through it, and rejects null.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.DictDatabase;
import com.norbelix.reader.data.local.db.DictDatabaseProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DictionaryModule.provideDictDatabase(), in the form of the checked-in generated factories.
 */
public final class DictionaryModule_ProvideDictDatabaseFactory implements Factory<DictDatabase> {
  private final Provider<DictDatabaseProvider> providerProvider;

  public DictionaryModule_ProvideDictDatabaseFactory(Provider<DictDatabaseProvider> providerProvider) {
    this.providerProvider = providerProvider;
  }

  @Override
  public DictDatabase get() {
    // Two levels are read per call: first the provider object, then the module turns it into a
    // DictDatabase. Nothing is cached between calls.
    return provideDictDatabase(providerProvider.get());
  }

  public static DictionaryModule_ProvideDictDatabaseFactory create(Provider<DictDatabaseProvider> providerProvider) {
    // Returns a new factory around the providerProvider without invoking it.
    return new DictionaryModule_ProvideDictDatabaseFactory(providerProvider);
  }

  public static DictDatabase provideDictDatabase(DictDatabaseProvider provider) {
    // A null database from the module makes checkNotNullFromProvides throw NullPointerException.
    return Preconditions.checkNotNullFromProvides(DictionaryModule.INSTANCE.provideDictDatabase(provider));
  }
}
