/*
 * Makes PdfReadViewModel objects for the Dagger graph from nine dependency providers: the PDF
 * repository, reading progress and highlight DAOs, the highlight, dictionary and AI streaming
 * repositories, preferences and remote config. The constructor or create() only stores these
 * providers. Each get() then resolves every provider once, in field order, and forwards the nine
 * values to newInstance(), which calls the view model's constructor. The factory keeps no other
 * state, so each get() returns a new view model, and whether the dependencies are shared is
 * decided by their own bindings.
 */
package com.norbelix.reader.ui.screens.reader;

import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.local.db.HighlightDao;
import com.norbelix.reader.data.local.db.ReadingProgressDao;
import com.norbelix.reader.data.repository.AiStreamingRepository;
import com.norbelix.reader.data.repository.HighlightRepository;
import com.norbelix.reader.data.repository.PdfRepository;
import com.norbelix.reader.data.repository.RemoteConfig;
import com.norbelix.reader.data.repository.RemoteDictionaryRepository;
import com.norbelix.reader.data.repository.UnifiedDictionaryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PdfReadViewModel_Factory implements Factory<PdfReadViewModel> {
  /**
   * There is one provider per constructor parameter of PdfReadViewModel, and none is read until
   * get() runs.
   */
  private final Provider<PdfRepository> pdfRepositoryProvider;

  private final Provider<ReadingProgressDao> readingProgressDaoProvider;

  private final Provider<HighlightRepository> highlightRepositoryProvider;

  /**
   * The view model receives HighlightDao directly as well as HighlightRepository; these are
   * separate bindings, each read from its own provider.
   */
  private final Provider<HighlightDao> highlightDaoProvider;

  /**
   * The field name drops the Unified prefix of its type. Its fifth position in the argument lists
   * is what ties it to the matching constructor parameter.
   */
  private final Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider;

  private final Provider<RemoteDictionaryRepository> remoteDictionaryRepositoryProvider;

  private final Provider<AiStreamingRepository> aiStreamingRepositoryProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  public PdfReadViewModel_Factory(Provider<PdfRepository> pdfRepositoryProvider,
      Provider<ReadingProgressDao> readingProgressDaoProvider,
      Provider<HighlightRepository> highlightRepositoryProvider,
      Provider<HighlightDao> highlightDaoProvider,
      Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider,
      Provider<RemoteDictionaryRepository> remoteDictionaryRepositoryProvider,
      Provider<AiStreamingRepository> aiStreamingRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    // Assignments only. Nothing is validated, so a null provider surfaces as a
    // NullPointerException at the first get() call.
    this.pdfRepositoryProvider = pdfRepositoryProvider;
    this.readingProgressDaoProvider = readingProgressDaoProvider;
    this.highlightRepositoryProvider = highlightRepositoryProvider;
    this.highlightDaoProvider = highlightDaoProvider;
    this.dictionaryRepositoryProvider = dictionaryRepositoryProvider;
    this.remoteDictionaryRepositoryProvider = remoteDictionaryRepositoryProvider;
    this.aiStreamingRepositoryProvider = aiStreamingRepositoryProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public PdfReadViewModel get() {
    // Each provider is called exactly once per get(), left to right. If one throws, the providers
    // after it are skipped and the exception propagates with no view model built. For example, a
    // failure in dictionaryRepositoryProvider leaves the last four providers uncalled.
    return newInstance(pdfRepositoryProvider.get(), readingProgressDaoProvider.get(), highlightRepositoryProvider.get(), highlightDaoProvider.get(), dictionaryRepositoryProvider.get(), remoteDictionaryRepositoryProvider.get(), aiStreamingRepositoryProvider.get(), preferencesDataStoreProvider.get(), remoteConfigProvider.get());
  }

  /**
   * This static entry point does the same as the constructor, with the same nine-parameter order,
   * and adds no checks or caching.
   */
  public static PdfReadViewModel_Factory create(Provider<PdfRepository> pdfRepositoryProvider,
      Provider<ReadingProgressDao> readingProgressDaoProvider,
      Provider<HighlightRepository> highlightRepositoryProvider,
      Provider<HighlightDao> highlightDaoProvider,
      Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider,
      Provider<RemoteDictionaryRepository> remoteDictionaryRepositoryProvider,
      Provider<AiStreamingRepository> aiStreamingRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    return new PdfReadViewModel_Factory(pdfRepositoryProvider, readingProgressDaoProvider, highlightRepositoryProvider, highlightDaoProvider, dictionaryRepositoryProvider, remoteDictionaryRepositoryProvider, aiStreamingRepositoryProvider, preferencesDataStoreProvider, remoteConfigProvider);
  }

  /**
   * This lets code that already holds the nine values build the view model without providers. The
   * parameter order must stay in step with the PdfReadViewModel constructor, with get() and with
   * create() whenever a dependency is added or removed.
   */
  public static PdfReadViewModel newInstance(PdfRepository pdfRepository,
      ReadingProgressDao readingProgressDao, HighlightRepository highlightRepository,
      HighlightDao highlightDao, UnifiedDictionaryRepository dictionaryRepository,
      RemoteDictionaryRepository remoteDictionaryRepository,
      AiStreamingRepository aiStreamingRepository, PreferencesDataStore preferencesDataStore,
      RemoteConfig remoteConfig) {
    return new PdfReadViewModel(pdfRepository, readingProgressDao, highlightRepository, highlightDao, dictionaryRepository, remoteDictionaryRepository, aiStreamingRepository, preferencesDataStore, remoteConfig);
  }
}
