/*
 * Builds ReviewsViewModel objects for Dagger from two held providers, one for UserApi and one for
 * PreferencesDataStore. get() pulls a value from each and hands them to newInstance, which passes
 * them to the constructor in that order.
 */
package com.norbelix.reader.ui.screens.reviews;

import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReviewsViewModel_Factory implements Factory<ReviewsViewModel> {
  private final Provider<UserApi> userApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public ReviewsViewModel_Factory(Provider<UserApi> userApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.userApiProvider = userApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public ReviewsViewModel get() {
    // Each call asks both providers again and returns a new ReviewsViewModel. The providers' own
    // scoping decides whether the UserApi and PreferencesDataStore passed in are shared between
    // calls.
    return newInstance(userApiProvider.get(), preferencesDataStoreProvider.get());
  }

  public static ReviewsViewModel_Factory create(Provider<UserApi> userApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new ReviewsViewModel_Factory(userApiProvider, preferencesDataStoreProvider);
  }

  public static ReviewsViewModel newInstance(UserApi userApi,
      PreferencesDataStore preferencesDataStore) {
    return new ReviewsViewModel(userApi, preferencesDataStore);
  }
}
