/*
 * Builds ReadingPreferencesViewModel objects for Dagger from one held PreferencesDataStore
 * provider. get() reads the provider and hands the data store to newInstance, which runs the
 * constructor.
 */
package com.norbelix.reader.ui.screens.settings;

import com.norbelix.reader.data.local.PreferencesDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReadingPreferencesViewModel_Factory implements Factory<ReadingPreferencesViewModel> {
  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public ReadingPreferencesViewModel_Factory(
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public ReadingPreferencesViewModel get() {
    // Asks the provider on every call and returns a new view model each time; whether the data
    // store is shared depends on the provider's scope.
    return newInstance(preferencesDataStoreProvider.get());
  }

  public static ReadingPreferencesViewModel_Factory create(
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new ReadingPreferencesViewModel_Factory(preferencesDataStoreProvider);
  }

  public static ReadingPreferencesViewModel newInstance(PreferencesDataStore preferencesDataStore) {
    // Callers that already hold a data store can use this to bypass the provider.
    return new ReadingPreferencesViewModel(preferencesDataStore);
  }
}
