/*
 * Builds BookSearchViewModel objects for Dagger's Factory contract from two injected providers.
 * create stores the providers without using them. Each get call asks both providers for a value
 * and passes the results to newInstance, which calls the constructor with the book repository
 * first and the search history repository second.
 */
package com.norbelix.reader.ui.screens.library;

import com.norbelix.reader.data.repository.BookRepository;
import com.norbelix.reader.data.repository.SearchHistoryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookSearchViewModel_Factory implements Factory<BookSearchViewModel> {
  private final Provider<BookRepository> bookRepositoryProvider;

  private final Provider<SearchHistoryRepository> searchHistoryRepositoryProvider;

  public BookSearchViewModel_Factory(Provider<BookRepository> bookRepositoryProvider,
      Provider<SearchHistoryRepository> searchHistoryRepositoryProvider) {
    this.bookRepositoryProvider = bookRepositoryProvider;
    this.searchHistoryRepositoryProvider = searchHistoryRepositoryProvider;
  }

  @Override
  public BookSearchViewModel get() {
    // Both providers are queried on every call. Whether two view models share the same repository
    // objects therefore depends on how those providers are scoped, not on this factory.
    return newInstance(bookRepositoryProvider.get(), searchHistoryRepositoryProvider.get());
  }

  public static BookSearchViewModel_Factory create(
      Provider<BookRepository> bookRepositoryProvider,
      Provider<SearchHistoryRepository> searchHistoryRepositoryProvider) {
    return new BookSearchViewModel_Factory(bookRepositoryProvider, searchHistoryRepositoryProvider);
  }

  public static BookSearchViewModel newInstance(BookRepository bookRepository,
      SearchHistoryRepository searchHistoryRepository) {
    return new BookSearchViewModel(bookRepository, searchHistoryRepository);
  }
}
