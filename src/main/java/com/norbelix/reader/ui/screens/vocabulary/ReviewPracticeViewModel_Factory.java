/*
 * Builds ReviewPracticeViewModel for Dagger from five providers: the user and book APIs,
 * preferences, the dictionary repository and the TtsManager. The constructor and create only store
 * the providers. Each get call resolves all five and passes them to newInstance, which calls the
 * ViewModel constructor. Apart from the providers, the factory keeps no state.
 */
package com.norbelix.reader.ui.screens.vocabulary;

import com.norbelix.reader.data.api.BookApi;
import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.UnifiedDictionaryRepository;
import com.norbelix.reader.util.TtsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReviewPracticeViewModel_Factory implements Factory<ReviewPracticeViewModel> {
  private final Provider<UserApi> userApiProvider;

  private final Provider<BookApi> bookApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  /**
   * The field name differs from its type, UnifiedDictionaryRepository, but it feeds the
   * dictionaryRepository constructor parameter.
   */
  private final Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider;

  private final Provider<TtsManager> ttsManagerProvider;

  public ReviewPracticeViewModel_Factory(Provider<UserApi> userApiProvider,
      Provider<BookApi> bookApiProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider,
      Provider<TtsManager> ttsManagerProvider) {
    this.userApiProvider = userApiProvider;
    this.bookApiProvider = bookApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.dictionaryRepositoryProvider = dictionaryRepositoryProvider;
    this.ttsManagerProvider = ttsManagerProvider;
  }

  @Override
  public ReviewPracticeViewModel get() {
    // Resolves the providers in constructor order on every call, so each call yields a new
    // ViewModel. All five argument types differ, so swapping two of them would not compile.
    return newInstance(userApiProvider.get(), bookApiProvider.get(), preferencesDataStoreProvider.get(), dictionaryRepositoryProvider.get(), ttsManagerProvider.get());
  }

  public static ReviewPracticeViewModel_Factory create(Provider<UserApi> userApiProvider,
      Provider<BookApi> bookApiProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider,
      Provider<TtsManager> ttsManagerProvider) {
    return new ReviewPracticeViewModel_Factory(userApiProvider, bookApiProvider, preferencesDataStoreProvider, dictionaryRepositoryProvider, ttsManagerProvider);
  }

  /**
   * For callers holding resolved dependencies; it skips the providers entirely.
   */
  public static ReviewPracticeViewModel newInstance(UserApi userApi, BookApi bookApi,
      PreferencesDataStore preferencesDataStore,
      UnifiedDictionaryRepository dictionaryRepository, TtsManager ttsManager) {
    return new ReviewPracticeViewModel(userApi, bookApi, preferencesDataStore, dictionaryRepository, ttsManager);
  }
}
