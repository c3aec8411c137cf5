/*
 * Builds OrderHistoryViewModel instances for Dagger from two held providers, one for the VIP
 * repository and one for the preferences store. get() resolves both providers and passes the
 * results to the static newInstance. newInstance is the only place in the class that calls the
 * view model's constructor, and create() wraps a pair of providers in a new factory.
 */
package com.norbelix.reader.ui.screens.orderhistory;

import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.VipRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderHistoryViewModel_Factory implements Factory<OrderHistoryViewModel> {
  private final Provider<VipRepository> vipRepositoryProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public OrderHistoryViewModel_Factory(Provider<VipRepository> vipRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.vipRepositoryProvider = vipRepositoryProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  /**
   * Each call resolves both providers again and returns a new view model. Whether two view models
   * share a repository or store depends on how those providers are bound.
   */
  @Override
  public OrderHistoryViewModel get() {
    return newInstance(vipRepositoryProvider.get(), preferencesDataStoreProvider.get());
  }

  public static OrderHistoryViewModel_Factory create(Provider<VipRepository> vipRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new OrderHistoryViewModel_Factory(vipRepositoryProvider, preferencesDataStoreProvider);
  }

  /**
   * Takes already-resolved dependencies, so callers holding instances rather than providers can
   * build the view model without a factory.
   */
  public static OrderHistoryViewModel newInstance(VipRepository vipRepository,
      PreferencesDataStore preferencesDataStore) {
    return new OrderHistoryViewModel(vipRepository, preferencesDataStore);
  }
}
