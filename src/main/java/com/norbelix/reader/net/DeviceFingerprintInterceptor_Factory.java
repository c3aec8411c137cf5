/*
 * Supplies DeviceFingerprintInterceptor instances to Dagger by pulling a DeviceFingerprintProvider
 * from the stored provider and passing it to the interceptor's constructor. create wraps a
 * provider, and newInstance builds an interceptor directly from a dependency already in hand.
 */
package com.norbelix.reader.net;

import com.norbelix.reader.util.DeviceFingerprintProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceFingerprintInterceptor_Factory implements Factory<DeviceFingerprintInterceptor> {
  private final Provider<DeviceFingerprintProvider> providerProvider;

  public DeviceFingerprintInterceptor_Factory(Provider<DeviceFingerprintProvider> providerProvider) {
    this.providerProvider = providerProvider;
  }

  @Override
  public DeviceFingerprintInterceptor get() {
    // The dependency is fetched only at this point, so building the factory does not build the
    // provider, and each call constructs a new interceptor.
    return newInstance(providerProvider.get());
  }

  public static DeviceFingerprintInterceptor_Factory create(
      Provider<DeviceFingerprintProvider> providerProvider) {
    return new DeviceFingerprintInterceptor_Factory(providerProvider);
  }

  public static DeviceFingerprintInterceptor newInstance(DeviceFingerprintProvider provider) {
    return new DeviceFingerprintInterceptor(provider);
  }
}
