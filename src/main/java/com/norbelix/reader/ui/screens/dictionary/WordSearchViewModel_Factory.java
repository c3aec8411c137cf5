/*
 * Builds WordSearchViewModel instances for dependency injection. get() reads the dictionary
 * provider and then the search-history provider, and hands both values to newInstance, which calls
 * the constructor. create() only wraps the two providers.
 */
package com.norbelix.reader.ui.screens.dictionary;

import com.norbelix.reader.data.repository.SearchHistoryRepository;
import com.norbelix.reader.data.repository.UnifiedDictionaryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WordSearchViewModel_Factory implements Factory<WordSearchViewModel> {
  /**
   * The providers are stored unresolved, so both dependencies are requested again on every get()
   * call rather than once at construction.
   */
  private final Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider;

  private final Provider<SearchHistoryRepository> searchHistoryRepositoryProvider;

  public WordSearchViewModel_Factory(
      Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider,
      Provider<SearchHistoryRepository> searchHistoryRepositoryProvider) {
    this.dictionaryRepositoryProvider = dictionaryRepositoryProvider;
    this.searchHistoryRepositoryProvider = searchHistoryRepositoryProvider;
  }

  @Override
  public WordSearchViewModel get() {
    // A new view model is returned each time, and nothing here keeps a reference to it.
    return newInstance(dictionaryRepositoryProvider.get(), searchHistoryRepositoryProvider.get());
  }

  public static WordSearchViewModel_Factory create(
      Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider,
      Provider<SearchHistoryRepository> searchHistoryRepositoryProvider) {
    return new WordSearchViewModel_Factory(dictionaryRepositoryProvider, searchHistoryRepositoryProvider);
  }

  public static WordSearchViewModel newInstance(UnifiedDictionaryRepository dictionaryRepository,
      SearchHistoryRepository searchHistoryRepository) {
    return new WordSearchViewModel(dictionaryRepository, searchHistoryRepository);
  }
}
