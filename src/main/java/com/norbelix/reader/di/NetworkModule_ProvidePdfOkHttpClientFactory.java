/*
 * Builds the PDF OkHttpClient for Dagger from three providers: the preferences store, the
 * fingerprint interceptor and the authenticator. They are resolved on each get() and passed to
 * NetworkModule's object. Unlike the main client factory, this one takes no Context. The static
 * method serves direct calls and rejects null.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.net.DeviceFingerprintInterceptor;
import com.norbelix.reader.network.TokenRefreshAuthenticator;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

/**
 * Dagger factory for NetworkModule.providePdfOkHttpClient(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvidePdfOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * The store is passed through so that the client's auth interceptor can read the stored token.
   */
  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<DeviceFingerprintInterceptor> deviceFingerprintInterceptorProvider;

  private final Provider<TokenRefreshAuthenticator> tokenRefreshAuthenticatorProvider;

  public NetworkModule_ProvidePdfOkHttpClientFactory(Provider<PreferencesDataStore> preferencesDataStoreProvider, Provider<DeviceFingerprintInterceptor> deviceFingerprintInterceptorProvider, Provider<TokenRefreshAuthenticator> tokenRefreshAuthenticatorProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.deviceFingerprintInterceptorProvider = deviceFingerprintInterceptorProvider;
    this.tokenRefreshAuthenticatorProvider = tokenRefreshAuthenticatorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Every get() builds a fresh client, and having one per component comes from Dagger's scoping
    // of the @Singleton module method.
    return providePdfOkHttpClient(preferencesDataStoreProvider.get(), deviceFingerprintInterceptorProvider.get(), tokenRefreshAuthenticatorProvider.get());
  }

  /**
   * The order is store, interceptor, then authenticator, matching the module method. Because the
   * three types differ, swapped arguments fail to compile.
   */
  public static NetworkModule_ProvidePdfOkHttpClientFactory create(Provider<PreferencesDataStore> preferencesDataStoreProvider, Provider<DeviceFingerprintInterceptor> deviceFingerprintInterceptorProvider, Provider<TokenRefreshAuthenticator> tokenRefreshAuthenticatorProvider) {
    return new NetworkModule_ProvidePdfOkHttpClientFactory(preferencesDataStoreProvider, deviceFingerprintInterceptorProvider, tokenRefreshAuthenticatorProvider);
  }

  public static OkHttpClient providePdfOkHttpClient(PreferencesDataStore preferencesDataStore, DeviceFingerprintInterceptor deviceFingerprintInterceptor, TokenRefreshAuthenticator tokenRefreshAuthenticator) {
    // A null client from the module throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePdfOkHttpClient(preferencesDataStore, deviceFingerprintInterceptor, tokenRefreshAuthenticator));
  }
}
