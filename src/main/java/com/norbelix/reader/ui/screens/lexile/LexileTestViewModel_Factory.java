/*
 * Builds LexileTestViewModel instances for dependency injection. get() reads the Context,
 * LexileRepository and PreferencesDataStore providers in constructor order, then passes the values
 * to newInstance, which calls the constructor.
 */
package com.norbelix.reader.ui.screens.lexile;

import android.content.Context;

import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.LexileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LexileTestViewModel_Factory implements Factory<LexileTestViewModel> {
  /**
   * The provider's binding decides which Context is supplied, not this class, and the factory
   * forwards whatever the provider returns.
   */
  private final Provider<Context> contextProvider;

  private final Provider<LexileRepository> repositoryProvider;

  private final Provider<PreferencesDataStore> preferencesProvider;

  public LexileTestViewModel_Factory(Provider<Context> contextProvider,
      Provider<LexileRepository> repositoryProvider,
      Provider<PreferencesDataStore> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public LexileTestViewModel get() {
    // A new view model is created on every call, and each provider is queried once per call.
    return newInstance(contextProvider.get(), repositoryProvider.get(), preferencesProvider.get());
  }

  public static LexileTestViewModel_Factory create(Provider<Context> contextProvider,
      Provider<LexileRepository> repositoryProvider,
      Provider<PreferencesDataStore> preferencesProvider) {
    return new LexileTestViewModel_Factory(contextProvider, repositoryProvider, preferencesProvider);
  }

  public static LexileTestViewModel newInstance(Context context, LexileRepository repository,
      PreferencesDataStore preferences) {
    return new LexileTestViewModel(context, repository, preferences);
  }
}
