/*
 * Creates SecurityPreviewViewModel objects for Dagger from a held PreferencesDataStore provider.
 * get() reads the provider and passes the result to newInstance, which calls the constructor
 * directly.
 */
package com.norbelix.reader.ui.screens.settings;

import com.norbelix.reader.data.local.PreferencesDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecurityPreviewViewModel_Factory implements Factory<SecurityPreviewViewModel> {
  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public SecurityPreviewViewModel_Factory(
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public SecurityPreviewViewModel get() {
    // Each call reads the provider again and returns a new SecurityPreviewViewModel; any reuse of
    // the data store is set by the provider's scope.
    return newInstance(preferencesDataStoreProvider.get());
  }

  public static SecurityPreviewViewModel_Factory create(
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new SecurityPreviewViewModel_Factory(preferencesDataStoreProvider);
  }

  public static SecurityPreviewViewModel newInstance(PreferencesDataStore preferencesDataStore) {
    // Takes a ready data store, so it can run without any provider.
    return new SecurityPreviewViewModel(preferencesDataStore);
  }
}
