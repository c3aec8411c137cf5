/*
 * Hands out the SearchResultCache built by DictionaryModule's singleton object, checking that the
 * result is not null. The factory has no dependencies, so create() shares one instance kept in a
 * nested holder class.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.cache.SearchResultCache;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for DictionaryModule.provideSearchResultCache(), in the form of the checked-in generated factories.
 */
public final class DictionaryModule_ProvideSearchResultCacheFactory implements Factory<SearchResultCache> {
  @Override
  public SearchResultCache get() {
    return provideSearchResultCache();
  }

  public static DictionaryModule_ProvideSearchResultCacheFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Dagger's checkNotNullFromProvides throws a NullPointerException if the module method returns
   * null.
   */
  public static SearchResultCache provideSearchResultCache() {
    return Preconditions.checkNotNullFromProvides(DictionaryModule.INSTANCE.provideSearchResultCache());
  }

  private static final class InstanceHolder {
    private static final DictionaryModule_ProvideSearchResultCacheFactory INSTANCE = new DictionaryModule_ProvideSearchResultCacheFactory();
  }
}
