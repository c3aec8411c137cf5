/*
 * Wires the main OkHttpClient for Dagger. Four providers are stored at construction and resolved
 * only when get() runs, then handed to NetworkModule's object in the module method's parameter
 * order. The static provideOkHttpClient lets generated component code skip the factory object and
 * still rejects a null client.
 */
package com.norbelix.reader.di;

import android.content.Context;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.net.DeviceFingerprintInterceptor;
import com.norbelix.reader.network.TokenRefreshAuthenticator;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

/**
 * Dagger factory for NetworkModule.provideOkHttpClient(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * Supplies the application Context that is passed through to the module method.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<DeviceFingerprintInterceptor> deviceFingerprintInterceptorProvider;

  private final Provider<TokenRefreshAuthenticator> tokenRefreshAuthenticatorProvider;

  public NetworkModule_ProvideOkHttpClientFactory(Provider<Context> contextProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider, Provider<DeviceFingerprintInterceptor> deviceFingerprintInterceptorProvider, Provider<TokenRefreshAuthenticator> tokenRefreshAuthenticatorProvider) {
    this.contextProvider = contextProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.deviceFingerprintInterceptorProvider = deviceFingerprintInterceptorProvider;
    this.tokenRefreshAuthenticatorProvider = tokenRefreshAuthenticatorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each get() call resolves all four providers and runs the module method again. Having one
    // client per component comes from Dagger's scoping of the @Singleton module method around this
    // factory, not from the factory itself.
    return provideOkHttpClient(contextProvider.get(), preferencesDataStoreProvider.get(), deviceFingerprintInterceptorProvider.get(), tokenRefreshAuthenticatorProvider.get());
  }

  /**
   * Arguments must match the constructor and the module method: context, preferences store,
   * fingerprint interceptor, then authenticator. The four types all differ, so a swap fails to
   * compile.
   */
  public static NetworkModule_ProvideOkHttpClientFactory create(Provider<Context> contextProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider, Provider<DeviceFingerprintInterceptor> deviceFingerprintInterceptorProvider, Provider<TokenRefreshAuthenticator> tokenRefreshAuthenticatorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(contextProvider, preferencesDataStoreProvider, deviceFingerprintInterceptorProvider, tokenRefreshAuthenticatorProvider);
  }

  public static OkHttpClient provideOkHttpClient(Context context, PreferencesDataStore preferencesDataStore, DeviceFingerprintInterceptor deviceFingerprintInterceptor, TokenRefreshAuthenticator tokenRefreshAuthenticator) {
    // A null from the module throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(context, preferencesDataStore, deviceFingerprintInterceptor, tokenRefreshAuthenticator));
  }
}
