/*
 * Supplies a SearchHistoryRepository by resolving the SearchHistoryDao in get() and passing it to
 * ReaderModule's provideSearchHistoryRepository. The static method skips the factory for callers
 * holding a DAO.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.db.SearchHistoryDao;
import com.norbelix.reader.data.repository.SearchHistoryRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for ReaderModule.provideSearchHistoryRepository(), in the form of the checked-in generated factories.
 */
public final class ReaderModule_ProvideSearchHistoryRepositoryFactory implements Factory<SearchHistoryRepository> {
  private final Provider<SearchHistoryDao> searchHistoryDaoProvider;

  public ReaderModule_ProvideSearchHistoryRepositoryFactory(Provider<SearchHistoryDao> searchHistoryDaoProvider) {
    this.searchHistoryDaoProvider = searchHistoryDaoProvider;
  }

  @Override
  public SearchHistoryRepository get() {
    // The DAO provider and the module method are called again on every invocation, so this factory
    // caches nothing.
    return provideSearchHistoryRepository(searchHistoryDaoProvider.get());
  }

  public static ReaderModule_ProvideSearchHistoryRepositoryFactory create(Provider<SearchHistoryDao> searchHistoryDaoProvider) {
    return new ReaderModule_ProvideSearchHistoryRepositoryFactory(searchHistoryDaoProvider);
  }

  public static SearchHistoryRepository provideSearchHistoryRepository(SearchHistoryDao searchHistoryDao) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so the
    // repository is never null.
    return Preconditions.checkNotNullFromProvides(ReaderModule.INSTANCE.provideSearchHistoryRepository(searchHistoryDao));
  }
}
