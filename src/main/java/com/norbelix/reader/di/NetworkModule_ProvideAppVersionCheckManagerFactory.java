/*
 * Builds the AppVersionCheckManager for Dagger from a VersionApi and the PreferencesDataStore,
 * both taken from providers when get() runs and passed to NetworkModule's object. create() wraps
 * the two providers in a new factory, and the static method lets component code call the module
 * directly under the same null check.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.VersionApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.AppVersionCheckManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for NetworkModule.provideAppVersionCheckManager(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideAppVersionCheckManagerFactory implements Factory<AppVersionCheckManager> {
  /**
   * Providers are held rather than values, so neither dependency is resolved until get() is
   * called.
   */
  private final Provider<VersionApi> versionApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public NetworkModule_ProvideAppVersionCheckManagerFactory(Provider<VersionApi> versionApiProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.versionApiProvider = versionApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public AppVersionCheckManager get() {
    return provideAppVersionCheckManager(versionApiProvider.get(), preferencesDataStoreProvider.get());
  }

  /**
   * Arguments go in the module method's order, with the API first and the store second.
   */
  public static NetworkModule_ProvideAppVersionCheckManagerFactory create(Provider<VersionApi> versionApiProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new NetworkModule_ProvideAppVersionCheckManagerFactory(versionApiProvider, preferencesDataStoreProvider);
  }

  public static AppVersionCheckManager provideAppVersionCheckManager(VersionApi versionApi, PreferencesDataStore preferencesDataStore) {
    // Dagger's checkNotNullFromProvides throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAppVersionCheckManager(versionApi, preferencesDataStore));
  }
}
