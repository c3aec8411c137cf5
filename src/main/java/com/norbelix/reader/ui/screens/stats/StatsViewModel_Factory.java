/*
 * Builds StatsViewModel for Dagger. Each get call resolves the two stored providers and passes
 * them to newInstance, which invokes the constructor directly.
 */
package com.norbelix.reader.ui.screens.stats;

import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatsViewModel_Factory implements Factory<StatsViewModel> {
  private final Provider<UserApi> userApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public StatsViewModel_Factory(Provider<UserApi> userApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.userApiProvider = userApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public StatsViewModel get() {
    // A new ViewModel results on every call. The user API provider is read before the preferences
    // provider, matching the constructor order.
    return newInstance(userApiProvider.get(), preferencesDataStoreProvider.get());
  }

  public static StatsViewModel_Factory create(Provider<UserApi> userApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new StatsViewModel_Factory(userApiProvider, preferencesDataStoreProvider);
  }

  /**
   * Used when both dependencies are already resolved, bypassing the providers.
   */
  public static StatsViewModel newInstance(UserApi userApi,
      PreferencesDataStore preferencesDataStore) {
    return new StatsViewModel(userApi, preferencesDataStore);
  }
}
