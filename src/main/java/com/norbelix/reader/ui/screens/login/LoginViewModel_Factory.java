/*
 * Builds LoginViewModel objects from six providers: API clients, the preferences store, auth and
 * book repositories, and a JSON codec. get resolves five of them at once but passes the Json
 * provider itself through. newInstance and the constructor therefore receive a Provider<Json>, and
 * the view model decides when, or whether, to obtain a Json instance.
 */
package com.norbelix.reader.ui.screens.login;

import com.norbelix.reader.data.api.SmsApi;
import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.AuthRepository;
import com.norbelix.reader.data.repository.BookRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<UserApi> userApiProvider;

  private final Provider<SmsApi> smsApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<BookRepository> bookRepositoryProvider;

  /**
   * Unlike the other fields, this provider is forwarded unresolved rather than called in get.
   */
  private final Provider<Json> jsonProvider;

  public LoginViewModel_Factory(Provider<UserApi> userApiProvider,
      Provider<SmsApi> smsApiProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<BookRepository> bookRepositoryProvider, Provider<Json> jsonProvider) {
    this.userApiProvider = userApiProvider;
    this.smsApiProvider = smsApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.bookRepositoryProvider = bookRepositoryProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public LoginViewModel get() {
    // jsonProvider is passed without calling get(), matching newInstance's Provider<Json>
    // parameter. Passing jsonProvider.get() here would not type-check.
    return newInstance(userApiProvider.get(), smsApiProvider.get(), preferencesDataStoreProvider.get(), authRepositoryProvider.get(), bookRepositoryProvider.get(), jsonProvider);
  }

  public static LoginViewModel_Factory create(Provider<UserApi> userApiProvider,
      Provider<SmsApi> smsApiProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<BookRepository> bookRepositoryProvider, Provider<Json> jsonProvider) {
    return new LoginViewModel_Factory(userApiProvider, smsApiProvider, preferencesDataStoreProvider, authRepositoryProvider, bookRepositoryProvider, jsonProvider);
  }

  /**
   * Callers must supply a provider for the JSON codec, not a Json value; the other five arguments
   * are plain resolved objects.
   */
  public static LoginViewModel newInstance(UserApi userApi, SmsApi smsApi,
      PreferencesDataStore preferencesDataStore, AuthRepository authRepository,
      BookRepository bookRepository, Provider<Json> json) {
    return new LoginViewModel(userApi, smsApi, preferencesDataStore, authRepository, bookRepository, json);
  }
}
