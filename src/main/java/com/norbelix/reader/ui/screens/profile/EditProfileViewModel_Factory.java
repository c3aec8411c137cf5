/*
 * Builds EditProfileViewModel instances for Dagger from four providers: the user API, user
 * repository, preferences store and a kotlinx Json. get() resolves the first three providers but
 * passes the Json provider through unresolved. The view model therefore receives a Provider<Json>
 * and obtains the Json instance only when it calls get() on it. newInstance is the only
 * constructor call, and create() wraps the providers in a new factory.
 */
package com.norbelix.reader.ui.screens.profile;

import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class EditProfileViewModel_Factory implements Factory<EditProfileViewModel> {
  private final Provider<UserApi> userApiProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<Json> jsonProvider;

  public EditProfileViewModel_Factory(Provider<UserApi> userApiProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider, Provider<Json> jsonProvider) {
    this.userApiProvider = userApiProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.jsonProvider = jsonProvider;
  }

  /**
   * Only jsonProvider is passed as a provider; its get() is not called here, so no Json instance
   * is obtained while the view model is being built.
   */
  @Override
  public EditProfileViewModel get() {
    return newInstance(userApiProvider.get(), userRepositoryProvider.get(), preferencesDataStoreProvider.get(), jsonProvider);
  }

  public static EditProfileViewModel_Factory create(Provider<UserApi> userApiProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider, Provider<Json> jsonProvider) {
    return new EditProfileViewModel_Factory(userApiProvider, userRepositoryProvider, preferencesDataStoreProvider, jsonProvider);
  }

  /**
   * The last parameter is a Provider, not a Json value, which matches the view model constructor.
   * Callers must pass a provider, not an instance.
   */
  public static EditProfileViewModel newInstance(UserApi userApi, UserRepository userRepository,
      PreferencesDataStore preferencesDataStore, Provider<Json> json) {
    return new EditProfileViewModel(userApi, userRepository, preferencesDataStore, json);
  }
}
