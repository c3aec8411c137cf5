/*
 * Supplies SettingsPhoneViewModel instances to Dagger by combining a PreferencesDataStore, an
 * SmsApi and a UserApi. The three providers are kept unresolved until get() is called. create()
 * packages them into a factory, and newInstance() is the direct constructor path for callers that
 * already hold the dependencies.
 */
package com.norbelix.reader.ui.screens.settings;

import com.norbelix.reader.data.api.SmsApi;
import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsPhoneViewModel_Factory implements Factory<SettingsPhoneViewModel> {
  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<SmsApi> smsApiProvider;

  private final Provider<UserApi> userApiProvider;

  public SettingsPhoneViewModel_Factory(Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<SmsApi> smsApiProvider, Provider<UserApi> userApiProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.smsApiProvider = smsApiProvider;
    this.userApiProvider = userApiProvider;
  }

  @Override
  public SettingsPhoneViewModel get() {
    // All three providers are read on every call, so each get() produces a fresh view model. Any
    // reuse of the data store or API clients comes from the providers' own scoping.
    return newInstance(preferencesDataStoreProvider.get(), smsApiProvider.get(), userApiProvider.get());
  }

  public static SettingsPhoneViewModel_Factory create(
      Provider<PreferencesDataStore> preferencesDataStoreProvider, Provider<SmsApi> smsApiProvider,
      Provider<UserApi> userApiProvider) {
    return new SettingsPhoneViewModel_Factory(preferencesDataStoreProvider, smsApiProvider, userApiProvider);
  }

  /**
   * Parameter order matches the constructor's: data store, then SMS client, then user client.
   * Reordering one side without the other would break compilation.
   */
  public static SettingsPhoneViewModel newInstance(PreferencesDataStore preferencesDataStore,
      SmsApi smsApi, UserApi userApi) {
    return new SettingsPhoneViewModel(preferencesDataStore, smsApi, userApi);
  }
}
