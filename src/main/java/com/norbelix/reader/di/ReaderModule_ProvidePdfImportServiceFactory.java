/*
 * Wires a PdfImportService from ten dependencies: Context, PdfApi, five DAOs for user shelf books,
 * PDF books, PDF pages, reading progress and highlights, PreferencesDataStore, PrivacyManager and
 * ImportFileTypeDetector. The constructor only records providers. get() resolves all ten in
 * parameter order and hands them to ReaderModule's providePdfImportService, whose result is
 * checked for null. The static method offers that step to callers with concrete objects, and
 * create() builds a new factory per call.
 */
package com.norbelix.reader.di;

import android.content.Context;
import com.norbelix.reader.data.api.PdfApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.local.db.HighlightDao;
import com.norbelix.reader.data.local.db.PdfBookDao;
import com.norbelix.reader.data.local.db.PdfPageDao;
import com.norbelix.reader.data.local.db.ReadingProgressDao;
import com.norbelix.reader.data.local.db.UserShelfBookDao;
import com.norbelix.reader.data.repository.ImportFileTypeDetector;
import com.norbelix.reader.data.repository.PdfImportService;
import com.norbelix.reader.util.PrivacyManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for ReaderModule.providePdfImportService(), in the form of the checked-in generated factories.
 */
public final class ReaderModule_ProvidePdfImportServiceFactory implements Factory<PdfImportService> {
  /**
   * There is one provider field per module parameter, and all ten types differ, so passing them by
   * position in get() cannot silently swap two.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PdfApi> pdfApiProvider;

  private final Provider<UserShelfBookDao> userShelfBookDaoProvider;

  private final Provider<PdfBookDao> pdfBookDaoProvider;

  private final Provider<PdfPageDao> pdfPageDaoProvider;

  private final Provider<ReadingProgressDao> readingProgressDaoProvider;

  private final Provider<HighlightDao> highlightDaoProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  /**
   * PrivacyManager comes from the util package rather than the data layer, but it is resolved the
   * same way, lazily in get().
   */
  private final Provider<PrivacyManager> privacyManagerProvider;

  private final Provider<ImportFileTypeDetector> importFileTypeDetectorProvider;

  /**
   * No provider is invoked here, so the factory can exist before any of its ten dependencies can
   * be produced.
   */
  public ReaderModule_ProvidePdfImportServiceFactory(Provider<Context> contextProvider, Provider<PdfApi> pdfApiProvider, Provider<UserShelfBookDao> userShelfBookDaoProvider, Provider<PdfBookDao> pdfBookDaoProvider, Provider<PdfPageDao> pdfPageDaoProvider, Provider<ReadingProgressDao> readingProgressDaoProvider, Provider<HighlightDao> highlightDaoProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider, Provider<PrivacyManager> privacyManagerProvider, Provider<ImportFileTypeDetector> importFileTypeDetectorProvider) {
    this.contextProvider = contextProvider;
    this.pdfApiProvider = pdfApiProvider;
    this.userShelfBookDaoProvider = userShelfBookDaoProvider;
    this.pdfBookDaoProvider = pdfBookDaoProvider;
    this.pdfPageDaoProvider = pdfPageDaoProvider;
    this.readingProgressDaoProvider = readingProgressDaoProvider;
    this.highlightDaoProvider = highlightDaoProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.privacyManagerProvider = privacyManagerProvider;
    this.importFileTypeDetectorProvider = importFileTypeDetectorProvider;
  }

  @Override
  public PdfImportService get() {
    // Lookups run in this order: context, api, shelf, book, page, progress, highlight,
    // preferences, privacy, detector. A throwing provider aborts the rest. Nothing is cached
    // between calls, so each get() performs all ten lookups and the module call again.
    return providePdfImportService(contextProvider.get(), pdfApiProvider.get(), userShelfBookDaoProvider.get(), pdfBookDaoProvider.get(), pdfPageDaoProvider.get(), readingProgressDaoProvider.get(), highlightDaoProvider.get(), preferencesDataStoreProvider.get(), privacyManagerProvider.get(), importFileTypeDetectorProvider.get());
  }

  public static ReaderModule_ProvidePdfImportServiceFactory create(Provider<Context> contextProvider, Provider<PdfApi> pdfApiProvider, Provider<UserShelfBookDao> userShelfBookDaoProvider, Provider<PdfBookDao> pdfBookDaoProvider, Provider<PdfPageDao> pdfPageDaoProvider, Provider<ReadingProgressDao> readingProgressDaoProvider, Provider<HighlightDao> highlightDaoProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider, Provider<PrivacyManager> privacyManagerProvider, Provider<ImportFileTypeDetector> importFileTypeDetectorProvider) {
    // Each call creates a separate factory around the same providers.
    return new ReaderModule_ProvidePdfImportServiceFactory(contextProvider, pdfApiProvider, userShelfBookDaoProvider, pdfBookDaoProvider, pdfPageDaoProvider, readingProgressDaoProvider, highlightDaoProvider, preferencesDataStoreProvider, privacyManagerProvider, importFileTypeDetectorProvider);
  }

  public static PdfImportService providePdfImportService(Context context, PdfApi pdfApi, UserShelfBookDao userShelfBookDao, PdfBookDao pdfBookDao, PdfPageDao pdfPageDao, ReadingProgressDao readingProgressDao, HighlightDao highlightDao, PreferencesDataStore preferencesDataStore, PrivacyManager privacyManager, ImportFileTypeDetector importFileTypeDetector) {
    // If ReaderModule returns null, checkNotNullFromProvides throws NullPointerException here
    // instead of letting null be injected.
    return Preconditions.checkNotNullFromProvides(ReaderModule.INSTANCE.providePdfImportService(context, pdfApi, userShelfBookDao, pdfBookDao, pdfPageDao, readingProgressDao, highlightDao, preferencesDataStore, privacyManager, importFileTypeDetector));
  }
}
