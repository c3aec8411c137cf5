/*
 * Builds HighlightListViewModel instances for dependency injection. get() reads the saved-state
 * handle, highlight repository and preferences providers in constructor order, then passes the
 * values to newInstance, which calls the constructor.
 */
package com.norbelix.reader.ui.screens.highlight;

import androidx.lifecycle.SavedStateHandle;

import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.HighlightRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HighlightListViewModel_Factory implements Factory<HighlightListViewModel> {
  /**
   * The SavedStateHandle arrives through a provider like the other dependencies, so the handle is
   * resolved only when get() runs, not when the factory is created.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<HighlightRepository> highlightRepositoryProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public HighlightListViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<HighlightRepository> highlightRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.highlightRepositoryProvider = highlightRepositoryProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public HighlightListViewModel get() {
    // Every call constructs a new view model, and the factory keeps no reference to it.
    return newInstance(savedStateHandleProvider.get(), highlightRepositoryProvider.get(), preferencesDataStoreProvider.get());
  }

  public static HighlightListViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<HighlightRepository> highlightRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new HighlightListViewModel_Factory(savedStateHandleProvider, highlightRepositoryProvider, preferencesDataStoreProvider);
  }

  /**
   * The arguments pass straight through without checks, so a caller that bypasses the providers
   * must supply all three.
   */
  public static HighlightListViewModel newInstance(SavedStateHandle savedStateHandle,
      HighlightRepository highlightRepository, PreferencesDataStore preferencesDataStore) {
    return new HighlightListViewModel(savedStateHandle, highlightRepository, preferencesDataStore);
  }
}
