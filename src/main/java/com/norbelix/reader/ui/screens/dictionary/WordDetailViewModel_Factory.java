/*
 * Builds WordDetailViewModel instances for dependency injection. The factory holds one Provider
 * per constructor dependency. Each get() call pulls one value from every provider and passes them
 * to newInstance, which calls the constructor. create() only wraps the providers in a new factory,
 * and newInstance() serves callers that already hold all five dependencies.
 */
package com.norbelix.reader.ui.screens.dictionary;

import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.RemoteDictionaryRepository;
import com.norbelix.reader.data.repository.UnifiedDictionaryRepository;
import com.norbelix.reader.util.TtsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WordDetailViewModel_Factory implements Factory<WordDetailViewModel> {
  /**
   * Each provider is read only inside get(), so no dependency is resolved when the factory is
   * built. Whether repeated reads return the same object depends on that provider's own binding.
   */
  private final Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider;

  private final Provider<RemoteDictionaryRepository> remoteDictionaryRepositoryProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<TtsManager> ttsManagerProvider;

  public WordDetailViewModel_Factory(Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider,
      Provider<RemoteDictionaryRepository> remoteDictionaryRepositoryProvider,
      Provider<UserApi> userApiProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<TtsManager> ttsManagerProvider) {
    this.dictionaryRepositoryProvider = dictionaryRepositoryProvider;
    this.remoteDictionaryRepositoryProvider = remoteDictionaryRepositoryProvider;
    this.userApiProvider = userApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.ttsManagerProvider = ttsManagerProvider;
  }

  @Override
  public WordDetailViewModel get() {
    // The providers are read left to right in the constructor's parameter order. A fresh view
    // model is built on every call, so a caller that wants one shared instance must keep it
    // itself.
    return newInstance(dictionaryRepositoryProvider.get(), remoteDictionaryRepositoryProvider.get(), userApiProvider.get(), preferencesDataStoreProvider.get(), ttsManagerProvider.get());
  }

  public static WordDetailViewModel_Factory create(
      Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider,
      Provider<RemoteDictionaryRepository> remoteDictionaryRepositoryProvider,
      Provider<UserApi> userApiProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<TtsManager> ttsManagerProvider) {
    return new WordDetailViewModel_Factory(dictionaryRepositoryProvider, remoteDictionaryRepositoryProvider, userApiProvider, preferencesDataStoreProvider, ttsManagerProvider);
  }

  /**
   * All five arguments go straight to the constructor with no null checks here.
   */
  public static WordDetailViewModel newInstance(UnifiedDictionaryRepository dictionaryRepository,
      RemoteDictionaryRepository remoteDictionaryRepository, UserApi userApi,
      PreferencesDataStore preferencesDataStore, TtsManager ttsManager) {
    return new WordDetailViewModel(dictionaryRepository, remoteDictionaryRepository, userApi, preferencesDataStore, ttsManager);
  }
}
