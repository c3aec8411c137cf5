/*
 * Supplies ReaderViewModel instances to the Dagger graph from eighteen dependency providers. These
 * cover the network APIs, the reading progress and highlight DAOs, the repositories, the search
 * result cache, the TTS manager, preferences and remote config. The constructor or create() only
 * stores the providers. Each get() resolves every provider once, left to right in field order, and
 * forwards the eighteen values to newInstance(), which calls the view model's constructor. The
 * factory holds no other state, so each get() returns a newly built view model, and whether
 * dependencies are shared between view models depends on how the providers themselves are bound.
 */
package com.norbelix.reader.ui.screens.reader;

import com.norbelix.reader.data.api.BookApi;
import com.norbelix.reader.data.api.DictionaryApi;
import com.norbelix.reader.data.api.SentenceAnalysisApi;
import com.norbelix.reader.data.api.SentenceCommentApi;
import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.cache.SearchResultCache;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.local.db.HighlightDao;
import com.norbelix.reader.data.local.db.ReadingProgressDao;
import com.norbelix.reader.data.repository.AiStreamingRepository;
import com.norbelix.reader.data.repository.BookRepository;
import com.norbelix.reader.data.repository.HighlightRepository;
import com.norbelix.reader.data.repository.MessageSyncRepository;
import com.norbelix.reader.data.repository.RemoteConfig;
import com.norbelix.reader.data.repository.RemoteDictionaryRepository;
import com.norbelix.reader.data.repository.UnifiedDictionaryRepository;
import com.norbelix.reader.data.repository.VipRepository;
import com.norbelix.reader.util.TtsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReaderViewModel_Factory implements Factory<ReaderViewModel> {
  /**
   * The field order mirrors the constructor parameter order. get(), create() and newInstance() all
   * list the dependencies in this same sequence.
   */
  private final Provider<BookApi> bookApiProvider;

  private final Provider<UserApi> userApiProvider;

  /**
   * DictionaryApi, UnifiedDictionaryRepository and RemoteDictionaryRepository are three separate
   * bindings, and the view model receives all three.
   */
  private final Provider<DictionaryApi> dictionaryApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<BookRepository> bookRepositoryProvider;

  /**
   * The field is named dictionaryRepository but typed UnifiedDictionaryRepository. Its sixth
   * position is what matches it to the constructor parameter.
   */
  private final Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider;

  private final Provider<RemoteDictionaryRepository> remoteDictionaryRepositoryProvider;

  /**
   * This provider is read on every get(). Whether each view model sees the same cache depends on
   * the cache's binding, not on this factory.
   */
  private final Provider<SearchResultCache> searchResultCacheProvider;

  /**
   * Like the other dependencies, the TtsManager is resolved per get(), so this factory does not
   * decide whether view models share one manager.
   */
  private final Provider<TtsManager> ttsManagerProvider;

  private final Provider<ReadingProgressDao> readingProgressDaoProvider;

  private final Provider<AiStreamingRepository> aiStreamingRepositoryProvider;

  private final Provider<SentenceAnalysisApi> sentenceAnalysisApiProvider;

  /**
   * SentenceCommentApi is also a dependency of NoteDetailViewModel, and each factory holds its own
   * provider for it.
   */
  private final Provider<SentenceCommentApi> sentenceCommentApiProvider;

  private final Provider<VipRepository> vipRepositoryProvider;

  private final Provider<HighlightRepository> highlightRepositoryProvider;

  /**
   * As in PdfReadViewModel, the view model gets HighlightDao directly alongside
   * HighlightRepository.
   */
  private final Provider<HighlightDao> highlightDaoProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<MessageSyncRepository> messageSyncRepositoryProvider;

  public ReaderViewModel_Factory(Provider<BookApi> bookApiProvider,
      Provider<UserApi> userApiProvider, Provider<DictionaryApi> dictionaryApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<BookRepository> bookRepositoryProvider,
      Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider,
      Provider<RemoteDictionaryRepository> remoteDictionaryRepositoryProvider,
      Provider<SearchResultCache> searchResultCacheProvider,
      Provider<TtsManager> ttsManagerProvider,
      Provider<ReadingProgressDao> readingProgressDaoProvider,
      Provider<AiStreamingRepository> aiStreamingRepositoryProvider,
      Provider<SentenceAnalysisApi> sentenceAnalysisApiProvider,
      Provider<SentenceCommentApi> sentenceCommentApiProvider,
      Provider<VipRepository> vipRepositoryProvider,
      Provider<HighlightRepository> highlightRepositoryProvider,
      Provider<HighlightDao> highlightDaoProvider, Provider<RemoteConfig> remoteConfigProvider,
      Provider<MessageSyncRepository> messageSyncRepositoryProvider) {
    // The constructor only stores references and validates nothing, so a null provider surfaces as
    // a NullPointerException at the first get().
    this.bookApiProvider = bookApiProvider;
    this.userApiProvider = userApiProvider;
    this.dictionaryApiProvider = dictionaryApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.bookRepositoryProvider = bookRepositoryProvider;
    this.dictionaryRepositoryProvider = dictionaryRepositoryProvider;
    this.remoteDictionaryRepositoryProvider = remoteDictionaryRepositoryProvider;
    this.searchResultCacheProvider = searchResultCacheProvider;
    this.ttsManagerProvider = ttsManagerProvider;
    this.readingProgressDaoProvider = readingProgressDaoProvider;
    this.aiStreamingRepositoryProvider = aiStreamingRepositoryProvider;
    this.sentenceAnalysisApiProvider = sentenceAnalysisApiProvider;
    this.sentenceCommentApiProvider = sentenceCommentApiProvider;
    this.vipRepositoryProvider = vipRepositoryProvider;
    this.highlightRepositoryProvider = highlightRepositoryProvider;
    this.highlightDaoProvider = highlightDaoProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.messageSyncRepositoryProvider = messageSyncRepositoryProvider;
  }

  @Override
  public ReaderViewModel get() {
    // The arguments are evaluated left to right, so the providers run in this order, and one that
    // throws stops the rest and prevents construction. For example, a failure in
    // ttsManagerProvider, the ninth, leaves the nine providers from readingProgressDaoProvider to
    // messageSyncRepositoryProvider uncalled.
    return newInstance(bookApiProvider.get(), userApiProvider.get(), dictionaryApiProvider.get(), preferencesDataStoreProvider.get(), bookRepositoryProvider.get(), dictionaryRepositoryProvider.get(), remoteDictionaryRepositoryProvider.get(), searchResultCacheProvider.get(), ttsManagerProvider.get(), readingProgressDaoProvider.get(), aiStreamingRepositoryProvider.get(), sentenceAnalysisApiProvider.get(), sentenceCommentApiProvider.get(), vipRepositoryProvider.get(), highlightRepositoryProvider.get(), highlightDaoProvider.get(), remoteConfigProvider.get(), messageSyncRepositoryProvider.get());
  }

  /**
   * This static twin of the constructor takes the same eighteen parameters in the same order and
   * adds no checks or caching.
   */
  public static ReaderViewModel_Factory create(Provider<BookApi> bookApiProvider,
      Provider<UserApi> userApiProvider, Provider<DictionaryApi> dictionaryApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<BookRepository> bookRepositoryProvider,
      Provider<UnifiedDictionaryRepository> dictionaryRepositoryProvider,
      Provider<RemoteDictionaryRepository> remoteDictionaryRepositoryProvider,
      Provider<SearchResultCache> searchResultCacheProvider,
      Provider<TtsManager> ttsManagerProvider,
      Provider<ReadingProgressDao> readingProgressDaoProvider,
      Provider<AiStreamingRepository> aiStreamingRepositoryProvider,
      Provider<SentenceAnalysisApi> sentenceAnalysisApiProvider,
      Provider<SentenceCommentApi> sentenceCommentApiProvider,
      Provider<VipRepository> vipRepositoryProvider,
      Provider<HighlightRepository> highlightRepositoryProvider,
      Provider<HighlightDao> highlightDaoProvider, Provider<RemoteConfig> remoteConfigProvider,
      Provider<MessageSyncRepository> messageSyncRepositoryProvider) {
    return new ReaderViewModel_Factory(bookApiProvider, userApiProvider, dictionaryApiProvider, preferencesDataStoreProvider, bookRepositoryProvider, dictionaryRepositoryProvider, remoteDictionaryRepositoryProvider, searchResultCacheProvider, ttsManagerProvider, readingProgressDaoProvider, aiStreamingRepositoryProvider, sentenceAnalysisApiProvider, sentenceCommentApiProvider, vipRepositoryProvider, highlightRepositoryProvider, highlightDaoProvider, remoteConfigProvider, messageSyncRepositoryProvider);
  }

  /**
   * This lets code that already holds the eighteen values build the view model without providers.
   * Adding or removing a dependency means changing this list, get(), create(), the constructor,
   * the fields and the ReaderViewModel constructor together, keeping the order identical.
   */
  public static ReaderViewModel newInstance(BookApi bookApi, UserApi userApi,
      DictionaryApi dictionaryApi, PreferencesDataStore preferencesDataStore,
      BookRepository bookRepository, UnifiedDictionaryRepository dictionaryRepository,
      RemoteDictionaryRepository remoteDictionaryRepository, SearchResultCache searchResultCache,
      TtsManager ttsManager, ReadingProgressDao readingProgressDao,
      AiStreamingRepository aiStreamingRepository, SentenceAnalysisApi sentenceAnalysisApi,
      SentenceCommentApi sentenceCommentApi, VipRepository vipRepository,
      HighlightRepository highlightRepository, HighlightDao highlightDao,
      RemoteConfig remoteConfig, MessageSyncRepository messageSyncRepository) {
    return new ReaderViewModel(bookApi, userApi, dictionaryApi, preferencesDataStore, bookRepository, dictionaryRepository, remoteDictionaryRepository, searchResultCache, ttsManager, readingProgressDao, aiStreamingRepository, sentenceAnalysisApi, sentenceCommentApi, vipRepository, highlightRepository, highlightDao, remoteConfig, messageSyncRepository);
  }
}
