/*
 * Builds the refresh OkHttpClient for Dagger from its one dependency, the fingerprint interceptor,
 * which is resolved when get() runs and passed to NetworkModule's object. The module adds no other
 * interceptor to this client. The static method gives component code a direct call and rejects a
 * null client with a NullPointerException.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.net.DeviceFingerprintInterceptor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

/**
 * Dagger factory for NetworkModule.provideRefreshOkHttpClient(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideRefreshOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<DeviceFingerprintInterceptor> deviceFingerprintInterceptorProvider;

  public NetworkModule_ProvideRefreshOkHttpClientFactory(Provider<DeviceFingerprintInterceptor> deviceFingerprintInterceptorProvider) {
    this.deviceFingerprintInterceptorProvider = deviceFingerprintInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each call builds a new client, and one shared instance per component comes from Dagger's
    // scoping of the @Singleton module method.
    return provideRefreshOkHttpClient(deviceFingerprintInterceptorProvider.get());
  }

  public static NetworkModule_ProvideRefreshOkHttpClientFactory create(Provider<DeviceFingerprintInterceptor> deviceFingerprintInterceptorProvider) {
    return new NetworkModule_ProvideRefreshOkHttpClientFactory(deviceFingerprintInterceptorProvider);
  }

  public static OkHttpClient provideRefreshOkHttpClient(DeviceFingerprintInterceptor deviceFingerprintInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRefreshOkHttpClient(deviceFingerprintInterceptor));
  }
}
