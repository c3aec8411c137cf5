/*
 * Builds BookshelfViewModel instances for Dagger from nine providers: a Context, the UserApi, the
 * PreferencesDataStore, the UserShelfRepository, four import services and the UserShelfBookDao.
 * The constructor or create() stores the providers unchanged. get() asks each provider for a value
 * and hands the nine values to newInstance, which calls the ViewModel constructor. Callers that
 * already hold the dependencies can call newInstance directly and skip the providers.
 */
package com.norbelix.reader.ui.screens.bookshelf;

import android.content.Context;

import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.local.db.UserShelfBookDao;
import com.norbelix.reader.data.repository.EpubImportService;
import com.norbelix.reader.data.repository.PdfCloudReflowImportService;
import com.norbelix.reader.data.repository.PdfImportService;
import com.norbelix.reader.data.repository.TxtImportService;
import com.norbelix.reader.data.repository.UserShelfRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookshelfViewModel_Factory implements Factory<BookshelfViewModel> {
  /**
   * Kept as providers, not values, so each dependency is resolved only when get() runs, not when
   * the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<UserShelfRepository> userShelfRepositoryProvider;

  private final Provider<EpubImportService> epubImportServiceProvider;

  private final Provider<PdfImportService> pdfImportServiceProvider;

  private final Provider<PdfCloudReflowImportService> pdfCloudReflowImportServiceProvider;

  private final Provider<TxtImportService> txtImportServiceProvider;

  private final Provider<UserShelfBookDao> userShelfBookDaoProvider;

  /**
   * Stores the nine providers as given and calls none of them, so building the factory never
   * creates any dependency.
   */
  public BookshelfViewModel_Factory(Provider<Context> contextProvider,
      Provider<UserApi> userApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<UserShelfRepository> userShelfRepositoryProvider,
      Provider<EpubImportService> epubImportServiceProvider,
      Provider<PdfImportService> pdfImportServiceProvider,
      Provider<PdfCloudReflowImportService> pdfCloudReflowImportServiceProvider,
      Provider<TxtImportService> txtImportServiceProvider,
      Provider<UserShelfBookDao> userShelfBookDaoProvider) {
    this.contextProvider = contextProvider;
    this.userApiProvider = userApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.userShelfRepositoryProvider = userShelfRepositoryProvider;
    this.epubImportServiceProvider = epubImportServiceProvider;
    this.pdfImportServiceProvider = pdfImportServiceProvider;
    this.pdfCloudReflowImportServiceProvider = pdfCloudReflowImportServiceProvider;
    this.txtImportServiceProvider = txtImportServiceProvider;
    this.userShelfBookDaoProvider = userShelfBookDaoProvider;
  }

  @Override
  public BookshelfViewModel get() {
    // Calls each provider once, left to right in constructor parameter order, then builds a new
    // BookshelfViewModel. Every get() yields a separate ViewModel, but whether its dependencies
    // are shared depends on how each provider is bound. If any provider throws, the exception
    // propagates and no ViewModel is built.
    return newInstance(contextProvider.get(), userApiProvider.get(), preferencesDataStoreProvider.get(), userShelfRepositoryProvider.get(), epubImportServiceProvider.get(), pdfImportServiceProvider.get(), pdfCloudReflowImportServiceProvider.get(), txtImportServiceProvider.get(), userShelfBookDaoProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor and returns a new factory around the
   * same nine providers.
   */
  public static BookshelfViewModel_Factory create(Provider<Context> contextProvider,
      Provider<UserApi> userApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<UserShelfRepository> userShelfRepositoryProvider,
      Provider<EpubImportService> epubImportServiceProvider,
      Provider<PdfImportService> pdfImportServiceProvider,
      Provider<PdfCloudReflowImportService> pdfCloudReflowImportServiceProvider,
      Provider<TxtImportService> txtImportServiceProvider,
      Provider<UserShelfBookDao> userShelfBookDaoProvider) {
    return new BookshelfViewModel_Factory(contextProvider, userApiProvider, preferencesDataStoreProvider, userShelfRepositoryProvider, epubImportServiceProvider, pdfImportServiceProvider, pdfCloudReflowImportServiceProvider, txtImportServiceProvider, userShelfBookDaoProvider);
  }

  /**
   * Passes its arguments to the BookshelfViewModel constructor in the same order, with no null
   * checks of its own.
   */
  public static BookshelfViewModel newInstance(Context context, UserApi userApi,
      PreferencesDataStore preferencesDataStore, UserShelfRepository userShelfRepository,
      EpubImportService epubImportService, PdfImportService pdfImportService,
      PdfCloudReflowImportService pdfCloudReflowImportService, TxtImportService txtImportService,
      UserShelfBookDao userShelfBookDao) {
    return new BookshelfViewModel(context, userApi, preferencesDataStore, userShelfRepository, epubImportService, pdfImportService, pdfCloudReflowImportService, txtImportService, userShelfBookDao);
  }
}
