/*
 * Produces BookDetailViewModel for Dagger from a BookApi, a UserApi and preferences storage. The
 * three providers are stored unresolved. get resolves them and passes the results through
 * newInstance to the view model constructor, and create is a static shortcut to the constructor.
 */
package com.norbelix.reader.ui.screens.bookdetail;

import com.norbelix.reader.data.api.BookApi;
import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookDetailViewModel_Factory implements Factory<BookDetailViewModel> {
  private final Provider<BookApi> bookApiProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public BookDetailViewModel_Factory(Provider<BookApi> bookApiProvider,
      Provider<UserApi> userApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.bookApiProvider = bookApiProvider;
    this.userApiProvider = userApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public BookDetailViewModel get() {
    // Each request yields a distinct view model, and the two API objects and the store are
    // whatever their providers return at that moment.
    return newInstance(bookApiProvider.get(), userApiProvider.get(), preferencesDataStoreProvider.get());
  }

  public static BookDetailViewModel_Factory create(Provider<BookApi> bookApiProvider,
      Provider<UserApi> userApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new BookDetailViewModel_Factory(bookApiProvider, userApiProvider, preferencesDataStoreProvider);
  }

  public static BookDetailViewModel newInstance(BookApi bookApi, UserApi userApi,
      PreferencesDataStore preferencesDataStore) {
    // Lets callers that already hold the three dependencies build the view model without going
    // through any provider.
    return new BookDetailViewModel(bookApi, userApi, preferencesDataStore);
  }
}
