/*
 * Builds a SettingsPasswordViewModel for Dagger from a UserRepository and a PreferencesDataStore.
 * The providers are stored at construction and only read when get() runs. create() wraps the
 * providers in a factory, while newInstance() takes ready dependencies so callers can skip the
 * providers.
 */
package com.norbelix.reader.ui.screens.settings;

import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsPasswordViewModel_Factory implements Factory<SettingsPasswordViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public SettingsPasswordViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public SettingsPasswordViewModel get() {
    // Each call reads both providers and constructs a new view model. Whether the repository and
    // store are shared between view models depends on how those providers are scoped.
    return newInstance(userRepositoryProvider.get(), preferencesDataStoreProvider.get());
  }

  public static SettingsPasswordViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new SettingsPasswordViewModel_Factory(userRepositoryProvider, preferencesDataStoreProvider);
  }

  /**
   * Arguments must stay in the constructor's order: repository first, then data store.
   */
  public static SettingsPasswordViewModel newInstance(UserRepository userRepository,
      PreferencesDataStore preferencesDataStore) {
    return new SettingsPasswordViewModel(userRepository, preferencesDataStore);
  }
}
