/*
 * Provides DictDatabaseProvider for injection. The Context from contextProvider goes to
 * DictionaryModule's provideDictDatabaseProvider(), whose result must not be null.
 */
package com.norbelix.reader.di;

import android.content.Context;
import com.norbelix.reader.data.local.db.DictDatabaseProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DictionaryModule.provideDictDatabaseProvider(), in the form of the checked-in generated factories.
 */
public final class DictionaryModule_ProvideDictDatabaseProviderFactory implements Factory<DictDatabaseProvider> {
  private final Provider<Context> contextProvider;

  public DictionaryModule_ProvideDictDatabaseProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DictDatabaseProvider get() {
    // Every call reads the context provider and builds through the module again; this factory
    // holds no DictDatabaseProvider.
    return provideDictDatabaseProvider(contextProvider.get());
  }

  public static DictionaryModule_ProvideDictDatabaseProviderFactory create(Provider<Context> contextProvider) {
    // Wraps the context provider in a fresh factory without calling it.
    return new DictionaryModule_ProvideDictDatabaseProviderFactory(contextProvider);
  }

  public static DictDatabaseProvider provideDictDatabaseProvider(Context context) {
    // Throws NullPointerException if the module returns null instead of a provider object.
    return Preconditions.checkNotNullFromProvides(DictionaryModule.INSTANCE.provideDictDatabaseProvider(context));
  }
}
