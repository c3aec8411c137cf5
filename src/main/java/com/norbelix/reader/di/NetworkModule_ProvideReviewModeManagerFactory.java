/*
 * Builds a ReviewModeManager by taking a ConfigApi and a PreferencesDataStore from their providers
 * and passing both to NetworkModule's provideReviewModeManager. get() resolves the two providers
 * only when it is called. The static provideReviewModeManager lets a caller that already holds
 * both objects skip the factory.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.ConfigApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.ReviewModeManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for NetworkModule.provideReviewModeManager(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideReviewModeManagerFactory implements Factory<ReviewModeManager> {
  /**
   * Not called at construction; it is read only inside get(), so the ConfigApi is looked up
   * lazily.
   */
  private final Provider<ConfigApi> configApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public NetworkModule_ProvideReviewModeManagerFactory(Provider<ConfigApi> configApiProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.configApiProvider = configApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public ReviewModeManager get() {
    // Arguments are evaluated left to right, so the ConfigApi provider runs first; if it throws,
    // the preferences provider is never called.
    return provideReviewModeManager(configApiProvider.get(), preferencesDataStoreProvider.get());
  }

  public static NetworkModule_ProvideReviewModeManagerFactory create(Provider<ConfigApi> configApiProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new NetworkModule_ProvideReviewModeManagerFactory(configApiProvider, preferencesDataStoreProvider);
  }

  public static ReviewModeManager provideReviewModeManager(ConfigApi configApi, PreferencesDataStore preferencesDataStore) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so
    // injection sites never receive null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideReviewModeManager(configApi, preferencesDataStore));
  }
}
