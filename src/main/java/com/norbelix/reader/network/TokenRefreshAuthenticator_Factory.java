/*
 * Builds TokenRefreshAuthenticator objects for Dagger from two injected dependencies, a
 * PreferencesDataStore and an AuthRepository. The constructor and create only store the providers.
 * get resolves both and hands them to newInstance, which calls the authenticator constructor in
 * the same argument order.
 */
package com.norbelix.reader.network;

import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenRefreshAuthenticator_Factory implements Factory<TokenRefreshAuthenticator> {
  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public TokenRefreshAuthenticator_Factory(
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public TokenRefreshAuthenticator get() {
    // Both providers are asked on every call, and a fresh authenticator is returned each time; any
    // sharing of the two dependencies depends on what those providers return.
    return newInstance(preferencesDataStoreProvider.get(), authRepositoryProvider.get());
  }

  public static TokenRefreshAuthenticator_Factory create(
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new TokenRefreshAuthenticator_Factory(preferencesDataStoreProvider, authRepositoryProvider);
  }

  public static TokenRefreshAuthenticator newInstance(PreferencesDataStore preferencesDataStore,
      AuthRepository authRepository) {
    // The arguments are passed through unchecked, so whatever the providers produced, including
    // null, reaches the authenticator constructor as is.
    return new TokenRefreshAuthenticator(preferencesDataStore, authRepository);
  }
}
