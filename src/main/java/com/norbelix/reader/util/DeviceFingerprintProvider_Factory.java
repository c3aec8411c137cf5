/*
 * Creates DeviceFingerprintProvider instances from a Context and a PrivacyManager, each drawn from
 * its own provider when get runs. create builds the factory around the two providers, and
 * newInstance is the direct constructor path that get uses and that works without any provider.
 */
package com.norbelix.reader.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceFingerprintProvider_Factory implements Factory<DeviceFingerprintProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<PrivacyManager> privacyManagerProvider;

  public DeviceFingerprintProvider_Factory(Provider<Context> contextProvider,
      Provider<PrivacyManager> privacyManagerProvider) {
    this.contextProvider = contextProvider;
    this.privacyManagerProvider = privacyManagerProvider;
  }

  @Override
  public DeviceFingerprintProvider get() {
    // No instance is cached here; each call asks both providers and constructs a new object.
    return newInstance(contextProvider.get(), privacyManagerProvider.get());
  }

  public static DeviceFingerprintProvider_Factory create(Provider<Context> contextProvider,
      Provider<PrivacyManager> privacyManagerProvider) {
    return new DeviceFingerprintProvider_Factory(contextProvider, privacyManagerProvider);
  }

  public static DeviceFingerprintProvider newInstance(Context context,
      PrivacyManager privacyManager) {
    return new DeviceFingerprintProvider(context, privacyManager);
  }
}
