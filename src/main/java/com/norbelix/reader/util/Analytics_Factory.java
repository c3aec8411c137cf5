/*
 * Builds Analytics instances for Dagger: get pulls a PreferencesDataStore from the held provider
 * on each call and passes it to newInstance, while create wraps a provider in a new factory.
 */
package com.norbelix.reader.util;

import com.norbelix.reader.data.local.PreferencesDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Analytics_Factory implements Factory<Analytics> {
  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public Analytics_Factory(Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public Analytics get() {
    // The provider is asked on every call, not once at construction, so scoping is left to that
    // provider.
    return newInstance(preferencesDataStoreProvider.get());
  }

  public static Analytics_Factory create(
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new Analytics_Factory(preferencesDataStoreProvider);
  }

  public static Analytics newInstance(PreferencesDataStore preferencesDataStore) {
    return new Analytics(preferencesDataStore);
  }
}
