/*
 * Creates DeleteAccountViewModel objects for Dagger from three held providers:
 * PreferencesDataStore, UserApi and AuthRepository. get() reads each provider and passes the three
 * values to newInstance. newInstance calls the constructor in that same order, so the argument
 * lists of create, the factory constructor and newInstance must keep matching positions.
 */
package com.norbelix.reader.ui.screens.settings;

import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeleteAccountViewModel_Factory implements Factory<DeleteAccountViewModel> {
  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public DeleteAccountViewModel_Factory(
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<UserApi> userApiProvider, Provider<AuthRepository> authRepositoryProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.userApiProvider = userApiProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public DeleteAccountViewModel get() {
    // All three providers are read on every call, in field order, and a new DeleteAccountViewModel
    // is returned each time. Which underlying instances are reused depends on how each provider is
    // scoped.
    return newInstance(preferencesDataStoreProvider.get(), userApiProvider.get(), authRepositoryProvider.get());
  }

  public static DeleteAccountViewModel_Factory create(
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<UserApi> userApiProvider, Provider<AuthRepository> authRepositoryProvider) {
    return new DeleteAccountViewModel_Factory(preferencesDataStoreProvider, userApiProvider, authRepositoryProvider);
  }

  public static DeleteAccountViewModel newInstance(PreferencesDataStore preferencesDataStore,
      UserApi userApi, AuthRepository authRepository) {
    // Takes already built dependencies rather than providers; the order must stay data store, user
    // API, then auth repository, as in the constructor.
    return new DeleteAccountViewModel(preferencesDataStore, userApi, authRepository);
  }
}
