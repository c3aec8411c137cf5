/*
 * Produces SettingsViewModel instances for Dagger from a single PreferencesDataStore provider. The
 * provider is held until get() resolves it. create() builds the factory, and newInstance()
 * constructs the view model from an existing store.
 */
package com.norbelix.reader.ui.screens.settings;

import com.norbelix.reader.data.local.PreferencesDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public SettingsViewModel_Factory(Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Resolves the provider on each call, so every get() yields a new view model, while the
    // store's sharing follows the provider's scope.
    return newInstance(preferencesDataStoreProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new SettingsViewModel_Factory(preferencesDataStoreProvider);
  }

  /**
   * The static path performs no provider lookup, so it can build the view model wherever a store
   * instance is already at hand.
   */
  public static SettingsViewModel newInstance(PreferencesDataStore preferencesDataStore) {
    return new SettingsViewModel(preferencesDataStore);
  }
}
