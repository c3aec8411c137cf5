/*
 * Makes NoteDetailViewModel objects for the Dagger graph. The four dependency providers arrive
 * through the constructor or create(), and each get() pulls one value from every provider and
 * passes them in a fixed order to newInstance(), which calls the view model's constructor. The
 * factory holds no state besides the four final provider references, so every get() builds a new
 * view model, and any sharing of dependencies between view models is settled by the providers' own
 * bindings.
 */
package com.norbelix.reader.ui.screens.reader;

import androidx.lifecycle.SavedStateHandle;

import com.norbelix.reader.data.api.SentenceCommentApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.TopicBlockRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NoteDetailViewModel_Factory implements Factory<NoteDetailViewModel> {
  /**
   * Providers are stored rather than values, so no dependency is resolved when the factory is
   * built; each one is read only when get() runs.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SentenceCommentApi> sentenceCommentApiProvider;

  private final Provider<TopicBlockRepository> topicBlockRepositoryProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public NoteDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SentenceCommentApi> sentenceCommentApiProvider,
      Provider<TopicBlockRepository> topicBlockRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    // The constructor only stores references and checks nothing, so a null provider fails with a
    // NullPointerException at the first get() call.
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.sentenceCommentApiProvider = sentenceCommentApiProvider;
    this.topicBlockRepositoryProvider = topicBlockRepositoryProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public NoteDetailViewModel get() {
    // The arguments are evaluated left to right, and their order must match newInstance's
    // parameter list; if one provider throws, the later ones are never called and no view model is
    // made.
    return newInstance(savedStateHandleProvider.get(), sentenceCommentApiProvider.get(), topicBlockRepositoryProvider.get(), preferencesDataStoreProvider.get());
  }

  public static NoteDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SentenceCommentApi> sentenceCommentApiProvider,
      Provider<TopicBlockRepository> topicBlockRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new NoteDetailViewModel_Factory(savedStateHandleProvider, sentenceCommentApiProvider, topicBlockRepositoryProvider, preferencesDataStoreProvider);
  }

  /**
   * This lets code that already holds the four values build the view model without going through
   * providers.
   */
  public static NoteDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      SentenceCommentApi sentenceCommentApi, TopicBlockRepository topicBlockRepository,
      PreferencesDataStore preferencesDataStore) {
    return new NoteDetailViewModel(savedStateHandle, sentenceCommentApi, topicBlockRepository, preferencesDataStore);
  }
}
