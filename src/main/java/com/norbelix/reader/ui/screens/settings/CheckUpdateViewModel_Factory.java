/*
 * Builds CheckUpdateViewModel objects for Dagger. The factory keeps a provider for
 * AppVersionCheckManager and one for PreferencesDataStore. get() reads both and passes them to
 * newInstance, which calls the constructor with the update manager first and the data store
 * second.
 */
package com.norbelix.reader.ui.screens.settings;

import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.AppVersionCheckManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckUpdateViewModel_Factory implements Factory<CheckUpdateViewModel> {
  private final Provider<AppVersionCheckManager> appVersionCheckManagerProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public CheckUpdateViewModel_Factory(
      Provider<AppVersionCheckManager> appVersionCheckManagerProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.appVersionCheckManagerProvider = appVersionCheckManagerProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public CheckUpdateViewModel get() {
    // Each call reads the update manager provider first and the data store provider second. Every
    // call returns a new CheckUpdateViewModel.
    return newInstance(appVersionCheckManagerProvider.get(), preferencesDataStoreProvider.get());
  }

  public static CheckUpdateViewModel_Factory create(
      Provider<AppVersionCheckManager> appVersionCheckManagerProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new CheckUpdateViewModel_Factory(appVersionCheckManagerProvider, preferencesDataStoreProvider);
  }

  public static CheckUpdateViewModel newInstance(AppVersionCheckManager appVersionCheckManager,
      PreferencesDataStore preferencesDataStore) {
    // Skips the providers entirely and takes ready instances, for callers that already hold both
    // dependencies.
    return new CheckUpdateViewModel(appVersionCheckManager, preferencesDataStore);
  }
}
