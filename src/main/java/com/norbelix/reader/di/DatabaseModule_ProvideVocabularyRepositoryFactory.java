/*
 * Provides VocabularyRepository for injection. get() obtains a VocabularyDao, a UserApi and a
 * PreferencesDataStore from three providers and passes them to DatabaseModule's
 * provideVocabularyRepository(), rejecting a null repository. The repository therefore depends on
 * the VocabularyDao binding, which in turn needs the database.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.local.db.VocabularyDao;
import com.norbelix.reader.data.repository.VocabularyRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for DatabaseModule.provideVocabularyRepository(), in the form of the checked-in generated factories.
 */
public final class DatabaseModule_ProvideVocabularyRepositoryFactory implements Factory<VocabularyRepository> {
  /**
   * Each of the three providers is stored as given and read only when get() runs.
   */
  private final Provider<VocabularyDao> vocabularyDaoProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  /**
   * Only stores the three providers; no dependency is resolved at construction.
   */
  public DatabaseModule_ProvideVocabularyRepositoryFactory(Provider<VocabularyDao> vocabularyDaoProvider, Provider<UserApi> userApiProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.vocabularyDaoProvider = vocabularyDaoProvider;
    this.userApiProvider = userApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public VocabularyRepository get() {
    // The providers are read left to right: the DAO first, then the API, then the preferences
    // store, all on every call. No repository is cached, so each get() builds one through the
    // module again.
    return provideVocabularyRepository(vocabularyDaoProvider.get(), userApiProvider.get(), preferencesDataStoreProvider.get());
  }

  public static DatabaseModule_ProvideVocabularyRepositoryFactory create(Provider<VocabularyDao> vocabularyDaoProvider, Provider<UserApi> userApiProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    // Returns a new factory each time, wrapping the three providers in the same order as the
    // constructor.
    return new DatabaseModule_ProvideVocabularyRepositoryFactory(vocabularyDaoProvider, userApiProvider, preferencesDataStoreProvider);
  }

  public static VocabularyRepository provideVocabularyRepository(VocabularyDao vocabularyDao, UserApi userApi, PreferencesDataStore preferencesDataStore) {
    // The arguments go to the module in the order dao, api, preferences. A null repository from
    // the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideVocabularyRepository(vocabularyDao, userApi, preferencesDataStore));
  }
}
