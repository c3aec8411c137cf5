/*
 * Creates MembershipViewModel objects from a VIP repository provider and a preferences store
 * provider. create stores both providers. Each get call resolves both and passes them through
 * newInstance to the constructor, repository first and store second.
 */
package com.norbelix.reader.ui.screens.membership;

import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.VipRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MembershipViewModel_Factory implements Factory<MembershipViewModel> {
  private final Provider<VipRepository> vipRepositoryProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public MembershipViewModel_Factory(Provider<VipRepository> vipRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.vipRepositoryProvider = vipRepositoryProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public MembershipViewModel get() {
    // Providers are resolved on each call. Two get calls produce two view models, which share
    // dependencies only if the providers are scoped.
    return newInstance(vipRepositoryProvider.get(), preferencesDataStoreProvider.get());
  }

  public static MembershipViewModel_Factory create(
      Provider<VipRepository> vipRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new MembershipViewModel_Factory(vipRepositoryProvider, preferencesDataStoreProvider);
  }

  /**
   * Takes dependencies that are already resolved, skipping the providers.
   */
  public static MembershipViewModel newInstance(VipRepository vipRepository,
      PreferencesDataStore preferencesDataStore) {
    return new MembershipViewModel(vipRepository, preferencesDataStore);
  }
}
