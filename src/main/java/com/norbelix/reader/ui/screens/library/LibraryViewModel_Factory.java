/*
 * Supplies LibraryViewModel objects to Dagger from seven providers: repositories, a DAO, a
 * preferences store and remote config. create only stores the providers. Each get call resolves
 * every provider once and hands the results to newInstance, which forwards them unchanged to the
 * constructor. The parameter order in get, newInstance and the constructor must stay aligned. All
 * seven types are distinct, so swapping two arguments fails to compile rather than silently
 * miswiring.
 */
package com.norbelix.reader.ui.screens.library;

import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.local.db.LibraryBookDao;
import com.norbelix.reader.data.repository.BookRepository;
import com.norbelix.reader.data.repository.LexileRepository;
import com.norbelix.reader.data.repository.PostRepository;
import com.norbelix.reader.data.repository.RemoteConfig;
import com.norbelix.reader.data.repository.UserShelfRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LibraryViewModel_Factory implements Factory<LibraryViewModel> {
  /**
   * Each provider is kept as given and is only called inside get. Building the factory therefore
   * creates none of the dependencies.
   */
  private final Provider<BookRepository> bookRepositoryProvider;

  private final Provider<LibraryBookDao> libraryBookDaoProvider;

  private final Provider<UserShelfRepository> userShelfRepositoryProvider;

  private final Provider<PostRepository> postRepositoryProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<LexileRepository> lexileRepositoryProvider;

  public LibraryViewModel_Factory(Provider<BookRepository> bookRepositoryProvider,
      Provider<LibraryBookDao> libraryBookDaoProvider,
      Provider<UserShelfRepository> userShelfRepositoryProvider,
      Provider<PostRepository> postRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<RemoteConfig> remoteConfigProvider,
      Provider<LexileRepository> lexileRepositoryProvider) {
    this.bookRepositoryProvider = bookRepositoryProvider;
    this.libraryBookDaoProvider = libraryBookDaoProvider;
    this.userShelfRepositoryProvider = userShelfRepositoryProvider;
    this.postRepositoryProvider = postRepositoryProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.lexileRepositoryProvider = lexileRepositoryProvider;
  }

  @Override
  public LibraryViewModel get() {
    // All seven providers are resolved, left to right, before the constructor runs. If any
    // provider throws, no view model is built. Unscoped providers yield fresh dependency objects
    // for each view model.
    return newInstance(bookRepositoryProvider.get(), libraryBookDaoProvider.get(), userShelfRepositoryProvider.get(), postRepositoryProvider.get(), preferencesDataStoreProvider.get(), remoteConfigProvider.get(), lexileRepositoryProvider.get());
  }

  /**
   * Static entry point that only delegates to the constructor. It does no checks, so a null
   * provider only fails later, with a NullPointerException when get calls it.
   */
  public static LibraryViewModel_Factory create(Provider<BookRepository> bookRepositoryProvider,
      Provider<LibraryBookDao> libraryBookDaoProvider,
      Provider<UserShelfRepository> userShelfRepositoryProvider,
      Provider<PostRepository> postRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<RemoteConfig> remoteConfigProvider,
      Provider<LexileRepository> lexileRepositoryProvider) {
    return new LibraryViewModel_Factory(bookRepositoryProvider, libraryBookDaoProvider, userShelfRepositoryProvider, postRepositoryProvider, preferencesDataStoreProvider, remoteConfigProvider, lexileRepositoryProvider);
  }

  /**
   * Builds the view model directly from already-resolved dependencies, bypassing the providers
   * entirely.
   */
  public static LibraryViewModel newInstance(BookRepository bookRepository,
      LibraryBookDao libraryBookDao, UserShelfRepository userShelfRepository,
      PostRepository postRepository, PreferencesDataStore preferencesDataStore,
      RemoteConfig remoteConfig, LexileRepository lexileRepository) {
    return new LibraryViewModel(bookRepository, libraryBookDao, userShelfRepository, postRepository, preferencesDataStore, remoteConfig, lexileRepository);
  }
}
