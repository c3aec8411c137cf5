/*
 * Builds VocabCenterViewModel for Dagger from three stored providers. The get method resolves the
 * user API, preferences and vocabulary repository providers, in that order, and passes the results
 * to newInstance, which calls the constructor directly.
 */
package com.norbelix.reader.ui.screens.vocabulary;

import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.VocabularyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VocabCenterViewModel_Factory implements Factory<VocabCenterViewModel> {
  private final Provider<UserApi> userApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  /**
   * Like the other two fields, set once in the constructor and final afterwards.
   */
  private final Provider<VocabularyRepository> vocabularyRepositoryProvider;

  public VocabCenterViewModel_Factory(Provider<UserApi> userApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<VocabularyRepository> vocabularyRepositoryProvider) {
    this.userApiProvider = userApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.vocabularyRepositoryProvider = vocabularyRepositoryProvider;
  }

  @Override
  public VocabCenterViewModel get() {
    // Each call resolves all three providers again and returns a new ViewModel, so callers must
    // not expect one shared instance from this factory.
    return newInstance(userApiProvider.get(), preferencesDataStoreProvider.get(), vocabularyRepositoryProvider.get());
  }

  public static VocabCenterViewModel_Factory create(Provider<UserApi> userApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<VocabularyRepository> vocabularyRepositoryProvider) {
    return new VocabCenterViewModel_Factory(userApiProvider, preferencesDataStoreProvider, vocabularyRepositoryProvider);
  }

  /**
   * Takes resolved dependencies directly, for callers that bypass providers.
   */
  public static VocabCenterViewModel newInstance(UserApi userApi,
      PreferencesDataStore preferencesDataStore, VocabularyRepository vocabularyRepository) {
    return new VocabCenterViewModel(userApi, preferencesDataStore, vocabularyRepository);
  }
}
