/*
 * Builds SocialViewModel instances for Dagger from four providers. The constructor and create only
 * store the providers, and each get call resolves all four and hands them to newInstance, which
 * calls the ViewModel constructor directly.
 */
package com.norbelix.reader.ui.screens.social;

import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.PostRepository;
import com.norbelix.reader.data.repository.ReportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SocialViewModel_Factory implements Factory<SocialViewModel> {
  /**
   * Holds providers rather than resolved values, so nothing is fetched until get runs.
   */
  private final Provider<UserApi> userApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<PostRepository> postRepositoryProvider;

  private final Provider<ReportRepository> reportRepositoryProvider;

  public SocialViewModel_Factory(Provider<UserApi> userApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<PostRepository> postRepositoryProvider,
      Provider<ReportRepository> reportRepositoryProvider) {
    this.userApiProvider = userApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.postRepositoryProvider = postRepositoryProvider;
    this.reportRepositoryProvider = reportRepositoryProvider;
  }

  @Override
  public SocialViewModel get() {
    // Every call resolves each provider again and returns a new ViewModel. The arguments follow
    // the constructor's order, from the user API first to the report repository last.
    return newInstance(userApiProvider.get(), preferencesDataStoreProvider.get(), postRepositoryProvider.get(), reportRepositoryProvider.get());
  }

  public static SocialViewModel_Factory create(Provider<UserApi> userApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<PostRepository> postRepositoryProvider,
      Provider<ReportRepository> reportRepositoryProvider) {
    return new SocialViewModel_Factory(userApiProvider, preferencesDataStoreProvider, postRepositoryProvider, reportRepositoryProvider);
  }

  /**
   * Lets callers that already hold resolved dependencies build the ViewModel without going through
   * providers.
   */
  public static SocialViewModel newInstance(UserApi userApi,
      PreferencesDataStore preferencesDataStore, PostRepository postRepository,
      ReportRepository reportRepository) {
    return new SocialViewModel(userApi, preferencesDataStore, postRepository, reportRepository);
  }
}
