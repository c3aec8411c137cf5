/*
 * Builds ComposeViewModel instances for Dagger from five providers: UserApi, BookApi, the
 * PreferencesDataStore, an OkHttpClient and a Context passed as appContext. get() reads each
 * provider and forwards the values to newInstance, which calls the ViewModel constructor. create()
 * does the same as the constructor.
 */
package com.norbelix.reader.ui.screens.compose;

import android.content.Context;

import com.norbelix.reader.data.api.BookApi;
import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ComposeViewModel_Factory implements Factory<ComposeViewModel> {
  private final Provider<UserApi> userApiProvider;

  private final Provider<BookApi> bookApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * The field order matches the order in which get() passes values to newInstance and on to the
   * ViewModel constructor. All five types differ, so a mismatched order fails to compile.
   */
  private final Provider<Context> appContextProvider;

  public ComposeViewModel_Factory(Provider<UserApi> userApiProvider,
      Provider<BookApi> bookApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Context> appContextProvider) {
    this.userApiProvider = userApiProvider;
    this.bookApiProvider = bookApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ComposeViewModel get() {
    // Returns a new ComposeViewModel on every call. The five providers are queried in parameter
    // order, and any exception they throw propagates.
    return newInstance(userApiProvider.get(), bookApiProvider.get(), preferencesDataStoreProvider.get(), okHttpClientProvider.get(), appContextProvider.get());
  }

  public static ComposeViewModel_Factory create(Provider<UserApi> userApiProvider,
      Provider<BookApi> bookApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Context> appContextProvider) {
    return new ComposeViewModel_Factory(userApiProvider, bookApiProvider, preferencesDataStoreProvider, okHttpClientProvider, appContextProvider);
  }

  public static ComposeViewModel newInstance(UserApi userApi, BookApi bookApi,
      PreferencesDataStore preferencesDataStore, OkHttpClient okHttpClient, Context appContext) {
    return new ComposeViewModel(userApi, bookApi, preferencesDataStore, okHttpClient, appContext);
  }
}
