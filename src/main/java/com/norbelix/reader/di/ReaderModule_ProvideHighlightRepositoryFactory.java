/*
 * Creates a HighlightRepository from a remote HighlightApi and a local HighlightDao. Both
 * providers are resolved inside get() and passed to ReaderModule's provideHighlightRepository. The
 * static method serves callers that already hold both objects.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.HighlightApi;
import com.norbelix.reader.data.local.db.HighlightDao;
import com.norbelix.reader.data.repository.HighlightRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for ReaderModule.provideHighlightRepository(), in the form of the checked-in generated factories.
 */
public final class ReaderModule_ProvideHighlightRepositoryFactory implements Factory<HighlightRepository> {
  private final Provider<HighlightApi> highlightApiProvider;

  /**
   * HighlightDao is also requested by the PDF import and user shelf factories. Whether they share
   * one DAO depends on the provider bound for it.
   */
  private final Provider<HighlightDao> highlightDaoProvider;

  public ReaderModule_ProvideHighlightRepositoryFactory(Provider<HighlightApi> highlightApiProvider, Provider<HighlightDao> highlightDaoProvider) {
    this.highlightApiProvider = highlightApiProvider;
    this.highlightDaoProvider = highlightDaoProvider;
  }

  @Override
  public HighlightRepository get() {
    // The api provider runs before the DAO provider; if it throws, the DAO is never requested.
    return provideHighlightRepository(highlightApiProvider.get(), highlightDaoProvider.get());
  }

  public static ReaderModule_ProvideHighlightRepositoryFactory create(Provider<HighlightApi> highlightApiProvider, Provider<HighlightDao> highlightDaoProvider) {
    return new ReaderModule_ProvideHighlightRepositoryFactory(highlightApiProvider, highlightDaoProvider);
  }

  public static HighlightRepository provideHighlightRepository(HighlightApi highlightApi, HighlightDao highlightDao) {
    // Throws NullPointerException if ReaderModule returns null.
    return Preconditions.checkNotNullFromProvides(ReaderModule.INSTANCE.provideHighlightRepository(highlightApi, highlightDao));
  }
}
