/*
 * Produces an EpubImportService from seven dependencies: Context, EpubParser, UserShelfBookDao,
 * ChapterContentDao, PreferencesDataStore, ImportFileTypeDetector and ContentUploadService. The
 * providers are stored when the factory is built and resolved only in get(). get() forwards them
 * to ReaderModule's provideEpubImportService, and the static method exposes the same call
 * directly. Four of these types are also requested by the book repository factory. Whether both
 * receive the same instances depends on how those providers are scoped.
 */
package com.norbelix.reader.di;

import android.content.Context;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.local.db.ChapterContentDao;
import com.norbelix.reader.data.local.db.UserShelfBookDao;
import com.norbelix.reader.data.parser.EpubParser;
import com.norbelix.reader.data.repository.ContentUploadService;
import com.norbelix.reader.data.repository.EpubImportService;
import com.norbelix.reader.data.repository.ImportFileTypeDetector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for ReaderModule.provideEpubImportService(), in the form of the checked-in generated factories.
 */
public final class ReaderModule_ProvideEpubImportServiceFactory implements Factory<EpubImportService> {
  private final Provider<Context> contextProvider;

  private final Provider<EpubParser> epubParserProvider;

  private final Provider<UserShelfBookDao> userShelfBookDaoProvider;

  private final Provider<ChapterContentDao> chapterContentDaoProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  /**
   * The detector and upload service are resolved as lazily as the other inputs. Nothing here calls
   * them before get().
   */
  private final Provider<ImportFileTypeDetector> importFileTypeDetectorProvider;

  private final Provider<ContentUploadService> contentUploadServiceProvider;

  /**
   * Assignment only, with no provider invoked. All seven parameter types are different, so a
   * misordered call fails to compile.
   */
  public ReaderModule_ProvideEpubImportServiceFactory(Provider<Context> contextProvider, Provider<EpubParser> epubParserProvider, Provider<UserShelfBookDao> userShelfBookDaoProvider, Provider<ChapterContentDao> chapterContentDaoProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider, Provider<ImportFileTypeDetector> importFileTypeDetectorProvider, Provider<ContentUploadService> contentUploadServiceProvider) {
    this.contextProvider = contextProvider;
    this.epubParserProvider = epubParserProvider;
    this.userShelfBookDaoProvider = userShelfBookDaoProvider;
    this.chapterContentDaoProvider = chapterContentDaoProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.importFileTypeDetectorProvider = importFileTypeDetectorProvider;
    this.contentUploadServiceProvider = contentUploadServiceProvider;
  }

  @Override
  public EpubImportService get() {
    // Resolution order is context, parser, shelf DAO, chapter DAO, preferences, detector, then
    // upload service. If any provider throws, the later ones do not run and no service is built.
    // Each call to get() repeats all seven lookups.
    return provideEpubImportService(contextProvider.get(), epubParserProvider.get(), userShelfBookDaoProvider.get(), chapterContentDaoProvider.get(), preferencesDataStoreProvider.get(), importFileTypeDetectorProvider.get(), contentUploadServiceProvider.get());
  }

  public static ReaderModule_ProvideEpubImportServiceFactory create(Provider<Context> contextProvider, Provider<EpubParser> epubParserProvider, Provider<UserShelfBookDao> userShelfBookDaoProvider, Provider<ChapterContentDao> chapterContentDaoProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider, Provider<ImportFileTypeDetector> importFileTypeDetectorProvider, Provider<ContentUploadService> contentUploadServiceProvider) {
    // Returns a fresh factory that wraps the given providers without resolving them.
    return new ReaderModule_ProvideEpubImportServiceFactory(contextProvider, epubParserProvider, userShelfBookDaoProvider, chapterContentDaoProvider, preferencesDataStoreProvider, importFileTypeDetectorProvider, contentUploadServiceProvider);
  }

  public static EpubImportService provideEpubImportService(Context context, EpubParser epubParser, UserShelfBookDao userShelfBookDao, ChapterContentDao chapterContentDao, PreferencesDataStore preferencesDataStore, ImportFileTypeDetector importFileTypeDetector, ContentUploadService contentUploadService) {
    // A null result from ReaderModule fails here with NullPointerException instead of reaching the
    // injection site.
    return Preconditions.checkNotNullFromProvides(ReaderModule.INSTANCE.provideEpubImportService(context, epubParser, userShelfBookDao, chapterContentDao, preferencesDataStore, importFileTypeDetector, contentUploadService));
  }
}
