/*
 * Builds ProfileViewModel instances for Dagger from four held providers: the user repository,
 * preferences store, auth repository and Lexile repository. get() resolves all four providers in
 * field order and passes the results to the static newInstance, which alone calls the view model's
 * constructor. create() is the static way to get a factory over a set of providers. The factory
 * keeps no state beyond the four final provider references.
 */
package com.norbelix.reader.ui.screens.profile;

import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.AuthRepository;
import com.norbelix.reader.data.repository.LexileRepository;
import com.norbelix.reader.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<LexileRepository> lexileRepositoryProvider;

  /**
   * The constructor only assigns the providers, so no dependency is created until get() runs.
   */
  public ProfileViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<LexileRepository> lexileRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.lexileRepositoryProvider = lexileRepositoryProvider;
  }

  /**
   * Resolves the providers left to right (user, preferences, auth, Lexile) and returns a new view
   * model on each call. The instances it receives depend on how each provider is bound.
   */
  @Override
  public ProfileViewModel get() {
    return newInstance(userRepositoryProvider.get(), preferencesDataStoreProvider.get(), authRepositoryProvider.get(), lexileRepositoryProvider.get());
  }

  /**
   * Returns a new factory on every call, because nothing is cached.
   */
  public static ProfileViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<LexileRepository> lexileRepositoryProvider) {
    return new ProfileViewModel_Factory(userRepositoryProvider, preferencesDataStoreProvider, authRepositoryProvider, lexileRepositoryProvider);
  }

  /**
   * Takes resolved dependencies directly; the parameter order must match the ProfileViewModel
   * constructor.
   */
  public static ProfileViewModel newInstance(UserRepository userRepository,
      PreferencesDataStore preferencesDataStore, AuthRepository authRepository,
      LexileRepository lexileRepository) {
    return new ProfileViewModel(userRepository, preferencesDataStore, authRepository, lexileRepository);
  }
}
