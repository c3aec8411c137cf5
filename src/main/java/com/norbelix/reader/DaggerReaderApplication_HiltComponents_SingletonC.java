/*
 * Builds and wires the application's object graph. A root component creates application-wide
 * objects on demand through one switch keyed by an integer id. Child components for retained
 * activities, activities, fragments, views, services and view models hang off the root, and each
 * child keeps references to its parents. A caller reaches the root only through Builder, which
 * requires an ApplicationContextModule. The root's constructor fills its Provider fields without
 * creating anything; objects are built only when some provider's get() runs. Singletons are cached
 * after their first get(), Room DAOs are looked up again from the cached AppDatabase on each use,
 * and view models are created anew through a map keyed by class name.
 */
package com.norbelix.reader;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.norbelix.reader.data.api.BookApi;
import com.norbelix.reader.data.api.ConfigApi;
import com.norbelix.reader.data.api.ContentApi;
import com.norbelix.reader.data.api.DictionaryApi;
import com.norbelix.reader.data.api.HighlightApi;
import com.norbelix.reader.data.api.LexileApi;
import com.norbelix.reader.data.api.MessageSyncApi;
import com.norbelix.reader.data.api.PdfApi;
import com.norbelix.reader.data.api.PdfReflowApi;
import com.norbelix.reader.data.api.SentenceAnalysisApi;
import com.norbelix.reader.data.api.SentenceCommentApi;
import com.norbelix.reader.data.api.SmsApi;
import com.norbelix.reader.data.api.TopicBlockApi;
import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.api.VersionApi;
import com.norbelix.reader.data.api.VipApi;
import com.norbelix.reader.data.cache.SearchResultCache;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.local.dao.DictDao;
import com.norbelix.reader.data.local.db.AppDatabase;
import com.norbelix.reader.data.local.db.ChapterContentDao;
import com.norbelix.reader.data.local.db.DictDatabase;
import com.norbelix.reader.data.local.db.DictDatabaseProvider;
import com.norbelix.reader.data.local.db.EpubCacheDao;
import com.norbelix.reader.data.local.db.HighlightDao;
import com.norbelix.reader.data.local.db.LibraryBookDao;
import com.norbelix.reader.data.local.db.MessageDao;
import com.norbelix.reader.data.local.db.PdfBookDao;
import com.norbelix.reader.data.local.db.PdfPageDao;
import com.norbelix.reader.data.local.db.PostDao;
import com.norbelix.reader.data.local.db.PostLikeDao;
import com.norbelix.reader.data.local.db.ReadingProgressDao;
import com.norbelix.reader.data.local.db.SearchHistoryDao;
import com.norbelix.reader.data.local.db.SessionDao;
import com.norbelix.reader.data.local.db.UserDao;
import com.norbelix.reader.data.local.db.UserShelfBookDao;
import com.norbelix.reader.data.local.db.VocabularyDao;
import com.norbelix.reader.data.parser.EpubParser;
import com.norbelix.reader.data.repository.AiStreamingRepository;
import com.norbelix.reader.data.repository.AppVersionCheckManager;
import com.norbelix.reader.data.repository.AuthRepository;
import com.norbelix.reader.data.repository.BookRepository;
import com.norbelix.reader.data.repository.CloudBookBackfillService;
import com.norbelix.reader.data.repository.ContentUploadService;
import com.norbelix.reader.data.repository.EpubImportService;
import com.norbelix.reader.data.repository.FeedbackRepository;
import com.norbelix.reader.data.repository.HighlightRepository;
import com.norbelix.reader.data.repository.ImportFileTypeDetector;
import com.norbelix.reader.data.repository.LexileRepository;
import com.norbelix.reader.data.repository.MessageSyncRepository;
import com.norbelix.reader.data.repository.PdfCloudReflowImportService;
import com.norbelix.reader.data.repository.PdfImportService;
import com.norbelix.reader.data.repository.PdfRepository;
import com.norbelix.reader.data.repository.PostRepository;
import com.norbelix.reader.data.repository.RemoteConfig;
import com.norbelix.reader.data.repository.RemoteDictionaryRepository;
import com.norbelix.reader.data.repository.ReportRepository;
import com.norbelix.reader.data.repository.ReviewModeManager;
import com.norbelix.reader.data.repository.SearchHistoryRepository;
import com.norbelix.reader.data.repository.TopicBlockRepository;
import com.norbelix.reader.data.repository.TxtImportService;
import com.norbelix.reader.data.repository.UnifiedDictionaryRepository;
import com.norbelix.reader.data.repository.UserRepository;
import com.norbelix.reader.data.repository.UserShelfRepository;
import com.norbelix.reader.data.repository.VipRepository;
import com.norbelix.reader.data.repository.VocabularyRepository;
import com.norbelix.reader.di.DatabaseModule_ProvideAppDatabaseFactory;
import com.norbelix.reader.di.DatabaseModule_ProvideChapterContentDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvideEpubCacheDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvideHighlightDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvideLibraryBookDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvideMessageDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvidePdfBookDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvidePdfPageDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvidePostDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvidePostLikeDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvideReadingProgressDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvideSearchHistoryDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvideSessionDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvideUserDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvideUserShelfBookDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvideVocabularyDaoFactory;
import com.norbelix.reader.di.DatabaseModule_ProvideVocabularyRepositoryFactory;
import com.norbelix.reader.di.DictionaryModule_ProvideDictDaoFactory;
import com.norbelix.reader.di.DictionaryModule_ProvideDictDatabaseFactory;
import com.norbelix.reader.di.DictionaryModule_ProvideDictDatabaseProviderFactory;
import com.norbelix.reader.di.DictionaryModule_ProvideGsonFactory;
import com.norbelix.reader.di.DictionaryModule_ProvideSearchResultCacheFactory;
import com.norbelix.reader.di.NetworkModule_ProvideAppVersionCheckManagerFactory;
import com.norbelix.reader.di.NetworkModule_ProvideBookApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvideConfigApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvideContentApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvideDictionaryApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvideHighlightApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvideJsonFactory;
import com.norbelix.reader.di.NetworkModule_ProvideLexileApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvideMessageSyncApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvideOkHttpClientFactory;
import com.norbelix.reader.di.NetworkModule_ProvidePdfApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvidePdfOkHttpClientFactory;
import com.norbelix.reader.di.NetworkModule_ProvidePdfReflowApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvidePdfRetrofitFactory;
import com.norbelix.reader.di.NetworkModule_ProvideRefreshOkHttpClientFactory;
import com.norbelix.reader.di.NetworkModule_ProvideRefreshRetrofitFactory;
import com.norbelix.reader.di.NetworkModule_ProvideRefreshUserApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvideRetrofitFactory;
import com.norbelix.reader.di.NetworkModule_ProvideReviewModeManagerFactory;
import com.norbelix.reader.di.NetworkModule_ProvideSentenceAnalysisApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvideSentenceCommentApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvideSmsApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvideTopicBlockApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvideUserApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvideVersionApiFactory;
import com.norbelix.reader.di.NetworkModule_ProvideVipApiFactory;
import com.norbelix.reader.di.ReaderModule_ProvideBookRepositoryFactory;
import com.norbelix.reader.di.ReaderModule_ProvideEpubImportServiceFactory;
import com.norbelix.reader.di.ReaderModule_ProvideEpubParserFactory;
import com.norbelix.reader.di.ReaderModule_ProvideHighlightRepositoryFactory;
import com.norbelix.reader.di.ReaderModule_ProvidePdfImportServiceFactory;
import com.norbelix.reader.di.ReaderModule_ProvidePostRepositoryFactory;
import com.norbelix.reader.di.ReaderModule_ProvideSearchHistoryRepositoryFactory;
import com.norbelix.reader.di.ReaderModule_ProvideUserShelfRepositoryFactory;
import com.norbelix.reader.di.WebSocketModule_ProvideWebSocketClientFactory;
import com.norbelix.reader.di.WebSocketModule_ProvideWsBaseUrlFactory;
import com.norbelix.reader.net.DeviceFingerprintInterceptor;
import com.norbelix.reader.network.TokenRefreshAuthenticator;
import com.norbelix.reader.network.WebSocketClient;
import com.norbelix.reader.startup.MessageSyncBootstrap;
import com.norbelix.reader.ui.MainActivity;
import com.norbelix.reader.ui.MainViewModel;
import com.norbelix.reader.ui.MainViewModel_HiltModules;
import com.norbelix.reader.ui.screens.bookdetail.BookDetailViewModel;
import com.norbelix.reader.ui.screens.bookdetail.BookDetailViewModel_HiltModules;
import com.norbelix.reader.ui.screens.bookreviews.BookReviewsViewModel;
import com.norbelix.reader.ui.screens.bookreviews.BookReviewsViewModel_HiltModules;
import com.norbelix.reader.ui.screens.bookshelf.BookshelfViewModel;
import com.norbelix.reader.ui.screens.bookshelf.BookshelfViewModel_HiltModules;
import com.norbelix.reader.ui.screens.compose.ComposeViewModel;
import com.norbelix.reader.ui.screens.compose.ComposeViewModel_HiltModules;
import com.norbelix.reader.ui.screens.dictionary.WordDetailViewModel;
import com.norbelix.reader.ui.screens.dictionary.WordDetailViewModel_HiltModules;
import com.norbelix.reader.ui.screens.dictionary.WordSearchViewModel;
import com.norbelix.reader.ui.screens.dictionary.WordSearchViewModel_HiltModules;
import com.norbelix.reader.ui.screens.highlight.HighlightListViewModel;
import com.norbelix.reader.ui.screens.highlight.HighlightListViewModel_HiltModules;
import com.norbelix.reader.ui.screens.lexile.LexileTestViewModel;
import com.norbelix.reader.ui.screens.lexile.LexileTestViewModel_HiltModules;
import com.norbelix.reader.ui.screens.library.BookSearchViewModel;
import com.norbelix.reader.ui.screens.library.BookSearchViewModel_HiltModules;
import com.norbelix.reader.ui.screens.library.LibraryViewModel;
import com.norbelix.reader.ui.screens.library.LibraryViewModel_HiltModules;
import com.norbelix.reader.ui.screens.login.LoginViewModel;
import com.norbelix.reader.ui.screens.login.LoginViewModel_HiltModules;
import com.norbelix.reader.ui.screens.membership.MembershipViewModel;
import com.norbelix.reader.ui.screens.membership.MembershipViewModel_HiltModules;
import com.norbelix.reader.ui.screens.message.ConversationViewModel;
import com.norbelix.reader.ui.screens.message.ConversationViewModel_HiltModules;
import com.norbelix.reader.ui.screens.messages.MessagesNewViewModel;
import com.norbelix.reader.ui.screens.messages.MessagesNewViewModel_HiltModules;
import com.norbelix.reader.ui.screens.messages.MessagesViewModel;
import com.norbelix.reader.ui.screens.messages.MessagesViewModel_HiltModules;
import com.norbelix.reader.ui.screens.notes.NotesViewModel;
import com.norbelix.reader.ui.screens.notes.NotesViewModel_HiltModules;
import com.norbelix.reader.ui.screens.orderhistory.OrderHistoryViewModel;
import com.norbelix.reader.ui.screens.orderhistory.OrderHistoryViewModel_HiltModules;
import com.norbelix.reader.ui.screens.postdetail.PostDetailViewModel;
import com.norbelix.reader.ui.screens.postdetail.PostDetailViewModel_HiltModules;
import com.norbelix.reader.ui.screens.profile.EditProfileViewModel;
import com.norbelix.reader.ui.screens.profile.EditProfileViewModel_HiltModules;
import com.norbelix.reader.ui.screens.profile.ProfileViewModel;
import com.norbelix.reader.ui.screens.profile.ProfileViewModel_HiltModules;
import com.norbelix.reader.ui.screens.profile.UserHomeViewModel;
import com.norbelix.reader.ui.screens.profile.UserHomeViewModel_HiltModules;
import com.norbelix.reader.ui.screens.reader.NoteDetailViewModel;
import com.norbelix.reader.ui.screens.reader.NoteDetailViewModel_HiltModules;
import com.norbelix.reader.ui.screens.reader.PdfReadViewModel;
import com.norbelix.reader.ui.screens.reader.PdfReadViewModel_HiltModules;
import com.norbelix.reader.ui.screens.reader.ReaderRouteViewModel;
import com.norbelix.reader.ui.screens.reader.ReaderRouteViewModel_HiltModules;
import com.norbelix.reader.ui.screens.reader.ReaderViewModel;
import com.norbelix.reader.ui.screens.reader.ReaderViewModel_HiltModules;
import com.norbelix.reader.ui.screens.report.ReportViewModel;
import com.norbelix.reader.ui.screens.report.ReportViewModel_HiltModules;
import com.norbelix.reader.ui.screens.reviews.ReviewsViewModel;
import com.norbelix.reader.ui.screens.reviews.ReviewsViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.BindEmailViewModel;
import com.norbelix.reader.ui.screens.settings.BindEmailViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.BlacklistViewModel;
import com.norbelix.reader.ui.screens.settings.BlacklistViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.CheckUpdateViewModel;
import com.norbelix.reader.ui.screens.settings.CheckUpdateViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.DeleteAccountViewModel;
import com.norbelix.reader.ui.screens.settings.DeleteAccountViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.HelpCenterViewModel;
import com.norbelix.reader.ui.screens.settings.HelpCenterViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.ReadingPreferencesViewModel;
import com.norbelix.reader.ui.screens.settings.ReadingPreferencesViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.SecurityPreviewViewModel;
import com.norbelix.reader.ui.screens.settings.SecurityPreviewViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.SettingsPasswordViewModel;
import com.norbelix.reader.ui.screens.settings.SettingsPasswordViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.SettingsPhoneViewModel;
import com.norbelix.reader.ui.screens.settings.SettingsPhoneViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.SettingsViewModel;
import com.norbelix.reader.ui.screens.settings.SettingsViewModel_HiltModules;
import com.norbelix.reader.ui.screens.settings.TopicBlockViewModel;
import com.norbelix.reader.ui.screens.settings.TopicBlockViewModel_HiltModules;
import com.norbelix.reader.ui.screens.social.SocialViewModel;
import com.norbelix.reader.ui.screens.social.SocialViewModel_HiltModules;
import com.norbelix.reader.ui.screens.stats.StatsViewModel;
import com.norbelix.reader.ui.screens.stats.StatsViewModel_HiltModules;
import com.norbelix.reader.ui.screens.vocabulary.ReviewPracticeViewModel;
import com.norbelix.reader.ui.screens.vocabulary.ReviewPracticeViewModel_HiltModules;
import com.norbelix.reader.ui.screens.vocabulary.VocabCenterViewModel;
import com.norbelix.reader.ui.screens.vocabulary.VocabCenterViewModel_HiltModules;
import com.norbelix.reader.util.DeviceFingerprintProvider;
import com.norbelix.reader.util.PrivacyManager;
import com.norbelix.reader.util.TtsManager;
import com.norbelix.reader.work.CloudBookUploadWorker;
import com.norbelix.reader.work.CloudBookUploadWorker_AssistedFactory;
import com.norbelix.reader.work.CloudUploadScheduler;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Cannot be instantiated: its constructor is private, so builder() is the way to obtain a root
 * component.
 */
public final class DaggerReaderApplication_HiltComponents_SingletonC {
  private DaggerReaderApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a new Builder on each call. Two builders can produce two independent graphs, and each
   * graph keeps its own cached instances, because the caches live in the SingletonCImpl fields.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one module the root graph needs; build() will not construct anything until that
   * module has been supplied.
   */
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called; build() checks it before
     * constructing the root.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Rejects null with a NullPointerException from Preconditions.checkNotNull and returns this
     * builder for chaining. If it is called twice, the later module replaces the earlier one.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Throws IllegalStateException through checkBuilderRequirement when no module was given.
     * Otherwise it constructs a new SingletonCImpl on every call, so repeated build() calls never
     * share cached objects.
     */
    public ReaderApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Root component. It owns the application-wide providers, exposes ReviewModeManager and
   * TtsManager directly, injects the application object, and hands out builders for the
   * retained-activity and service child components.
   */
  private static final class SingletonCImpl extends ReaderApplication_HiltComponents.SingletonC {
    /**
     * Source of the application Context. Several SwitchingProvider cases read it through
     * ApplicationContextModule_ProvideContextFactory when a constructor or module method needs a
     * Context.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Reference to this root that is passed to SwitchingProvider instances and child builders, so
     * nested code can reach sibling providers and the DAO helper methods.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Cached TtsManager (id 0). The application injection, ReaderViewModel,
     * ReviewPracticeViewModel and WordDetailViewModel all receive this same instance.
     */
    private Provider<TtsManager> ttsManagerProvider;

    /**
     * Cached AppDatabase (id 2). Every DAO helper below calls get() on it, so the database object
     * is built once and then shared by all of those lookups.
     */
    private Provider<AppDatabase> provideAppDatabaseProvider;

    /**
     * Cached PreferencesDataStore (id 7). It is passed to the OkHttp clients, the authenticator,
     * many repositories and most view models, so all of them share one store object.
     */
    private Provider<PreferencesDataStore> preferencesDataStoreProvider;

    private Provider<PrivacyManager> privacyManagerProvider;

    /**
     * Cached DeviceFingerprintProvider (id 9). It is built from the Context and the cached
     * PrivacyManager, and it is consumed only by the fingerprint interceptor.
     */
    private Provider<DeviceFingerprintProvider> deviceFingerprintProvider;

    /**
     * Cached interceptor (id 8). The main, refresh and PDF OkHttpClient bindings all receive this
     * one instance.
     */
    private Provider<DeviceFingerprintInterceptor> deviceFingerprintInterceptorProvider;

    /**
     * Refresh OkHttpClient (id 15). It receives only the fingerprint interceptor and no
     * authenticator. It backs the refresh Retrofit and therefore the UserApi given to
     * AuthRepository, so the token refresh chain does not depend on the main client that uses the
     * authenticator.
     */
    private Provider<OkHttpClient> provideRefreshOkHttpClientProvider;

    /**
     * Shared kotlinx Json (id 16). All three Retrofit bindings, the WebSocket client,
     * MessageSyncRepository and several view models receive the same instance.
     */
    private Provider<Json> provideJsonProvider;

    /**
     * Refresh Retrofit (id 14). It is a separate binding from provideRetrofitProvider (id 5) and
     * from the PDF Retrofit (id 31), although all three use the Json from id 16.
     */
    private Provider<Retrofit> provideRefreshRetrofitProvider;

    /**
     * UserApi built on the refresh Retrofit (id 13). It is separate from provideUserApiProvider
     * (id 21). Within this graph only AuthRepository receives this one.
     */
    private Provider<UserApi> provideRefreshUserApiProvider;

    /**
     * Cached AuthRepository (id 12). It is used by the token authenticator and by the login,
     * delete-account and profile view models, so they all share its state.
     */
    private Provider<AuthRepository> authRepositoryProvider;

    /**
     * Cached TokenRefreshAuthenticator (id 11). The main client (id 6) and the PDF client (id 32)
     * are both configured with this one instance.
     */
    private Provider<TokenRefreshAuthenticator> tokenRefreshAuthenticatorProvider;

    /**
     * Main OkHttpClient (id 6), built with the Context, preferences, fingerprint interceptor and
     * token authenticator. It backs the main Retrofit and is also handed directly to
     * FeedbackRepository, WebSocketClient, AiStreamingRepository and the compose and post-detail
     * view models.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;

    /**
     * Main Retrofit (id 5), built on the main client. Most API interfaces in this graph are
     * created from it; PdfApi and PdfReflowApi come from the PDF Retrofit, and the refresh UserApi
     * comes from the refresh Retrofit.
     */
    private Provider<Retrofit> provideRetrofitProvider;

    private Provider<ContentApi> provideContentApiProvider;

    private Provider<CloudBookBackfillService> cloudBookBackfillServiceProvider;

    /**
     * Cached ContentUploadService (id 3). The worker factory, EpubImportService and
     * TxtImportService all receive this same instance.
     */
    private Provider<ContentUploadService> contentUploadServiceProvider;

    /**
     * Wrapped in SingleCheck instead of DoubleCheck, so it is memoized without locking. Concurrent
     * first calls may each create a factory object. The anonymous factory keeps no state of its
     * own; it reads its dependencies from the root each time create() runs.
     */
    private Provider<CloudBookUploadWorker_AssistedFactory> cloudBookUploadWorker_AssistedFactoryProvider;

    private Provider<ReviewModeManager> provideReviewModeManagerProvider;

    private Provider<ConfigApi> provideConfigApiProvider;

    /**
     * Main UserApi (id 21), built on the main Retrofit. Most repositories and view models that
     * take a UserApi receive this binding rather than the refresh one.
     */
    private Provider<UserApi> provideUserApiProvider;

    private Provider<ReportRepository> reportRepositoryProvider;

    private Provider<BookApi> provideBookApiProvider;

    private Provider<EpubParser> provideEpubParserProvider;

    private Provider<BookRepository> provideBookRepositoryProvider;

    private Provider<SearchHistoryRepository> provideSearchHistoryRepositoryProvider;

    private Provider<UserShelfRepository> provideUserShelfRepositoryProvider;

    private Provider<ImportFileTypeDetector> importFileTypeDetectorProvider;

    private Provider<EpubImportService> provideEpubImportServiceProvider;

    /**
     * PDF OkHttpClient (id 32). It gets the same preferences, interceptor and authenticator as the
     * main client but no Context. It backs the PDF Retrofit, from which PdfApi and PdfReflowApi
     * are created.
     */
    private Provider<OkHttpClient> providePdfOkHttpClientProvider;

    /**
     * PDF Retrofit (id 31). It pairs the PDF client with the shared Json and is the only Retrofit
     * used for PdfApi and PdfReflowApi.
     */
    private Provider<Retrofit> providePdfRetrofitProvider;

    private Provider<PdfApi> providePdfApiProvider;

    private Provider<PdfImportService> providePdfImportServiceProvider;

    private Provider<PdfReflowApi> providePdfReflowApiProvider;

    private Provider<PdfCloudReflowImportService> pdfCloudReflowImportServiceProvider;

    private Provider<TxtImportService> txtImportServiceProvider;

    private Provider<VersionApi> provideVersionApiProvider;

    private Provider<AppVersionCheckManager> provideAppVersionCheckManagerProvider;

    private Provider<UserRepository> userRepositoryProvider;

    private Provider<FeedbackRepository> feedbackRepositoryProvider;

    private Provider<HighlightApi> provideHighlightApiProvider;

    private Provider<HighlightRepository> provideHighlightRepositoryProvider;

    private Provider<LexileApi> provideLexileApiProvider;

    private Provider<LexileRepository> lexileRepositoryProvider;

    private Provider<PostRepository> providePostRepositoryProvider;

    private Provider<RemoteConfig> remoteConfigProvider;

    private Provider<SmsApi> provideSmsApiProvider;

    private Provider<MessageSyncApi> provideMessageSyncApiProvider;

    private Provider<MessageSyncRepository> messageSyncRepositoryProvider;

    /**
     * The only String binding in this graph (id 51). It is produced by the WebSocket module with
     * no inputs and consumed only by WebSocketClient.
     */
    private Provider<String> provideWsBaseUrlProvider;

    private Provider<WebSocketClient> provideWebSocketClientProvider;

    /**
     * Cached MessageSyncBootstrap (id 47). MainViewModel requests it, so creating that view model
     * can build the whole message-sync and WebSocket chain.
     */
    private Provider<MessageSyncBootstrap> messageSyncBootstrapProvider;

    private Provider<CloudUploadScheduler> cloudUploadSchedulerProvider;

    private Provider<VipApi> provideVipApiProvider;

    private Provider<VipRepository> vipRepositoryProvider;

    private Provider<SentenceCommentApi> provideSentenceCommentApiProvider;

    private Provider<TopicBlockApi> provideTopicBlockApiProvider;

    private Provider<TopicBlockRepository> topicBlockRepositoryProvider;

    private Provider<PdfRepository> pdfRepositoryProvider;

    /**
     * Despite its name, this field holds the DictDatabaseProvider object (id 62), not the
     * database; provideDictDatabaseProvider2 holds the DictDatabase built from that object.
     */
    private Provider<DictDatabaseProvider> provideDictDatabaseProvider;

    /**
     * DictDatabase (id 61). It is built by passing the cached DictDatabaseProvider from the field
     * above to the dictionary module.
     */
    private Provider<DictDatabase> provideDictDatabaseProvider2;

    /**
     * DictDao (id 60), taken from the cached DictDatabase. Unlike the AppDatabase DAOs, which go
     * through helper methods, this DAO is itself cached by DoubleCheck.
     */
    private Provider<DictDao> provideDictDaoProvider;

    private Provider<DictionaryApi> provideDictionaryApiProvider;

    private Provider<RemoteDictionaryRepository> remoteDictionaryRepositoryProvider;

    /**
     * Gson instance (id 65), separate from the kotlinx Json. Within this graph only
     * UnifiedDictionaryRepository receives it.
     */
    private Provider<Gson> provideGsonProvider;

    private Provider<UnifiedDictionaryRepository> unifiedDictionaryRepositoryProvider;

    private Provider<AiStreamingRepository> aiStreamingRepositoryProvider;

    private Provider<SearchResultCache> provideSearchResultCacheProvider;

    private Provider<SentenceAnalysisApi> provideSentenceAnalysisApiProvider;

    private Provider<VocabularyRepository> provideVocabularyRepositoryProvider;

    /**
     * Stores the module before calling initialize, so any SwitchingProvider that later reads
     * applicationContextModule finds it set. Construction itself only wires providers and creates
     * no application objects.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    /**
     * Unscoped DAO helper. Each call asks DatabaseModule for a DAO from the cached AppDatabase, so
     * the first DAO request anywhere also builds the database through id 2. Whether repeated calls
     * return the same DAO object depends on the module and the database, not on this class.
     */
    private UserShelfBookDao userShelfBookDao() {
      return DatabaseModule_ProvideUserShelfBookDaoFactory.provideUserShelfBookDao(provideAppDatabaseProvider.get());
    }

    /**
     * Used by ContentUploadService, BookRepository and the EPUB, TXT and cloud-reflow import
     * services. Each of those calls reaches the same cached AppDatabase.
     */
    private ChapterContentDao chapterContentDao() {
      return DatabaseModule_ProvideChapterContentDaoFactory.provideChapterContentDao(provideAppDatabaseProvider.get());
    }

    /**
     * Used by CloudBookBackfillService, UserShelfRepository, PdfImportService and
     * HighlightRepository, and handed directly to ReaderViewModel and PdfReadViewModel.
     */
    private HighlightDao highlightDao() {
      return DatabaseModule_ProvideHighlightDaoFactory.provideHighlightDao(provideAppDatabaseProvider.get());
    }

    /**
     * Used by the backfill service, the shelf repository and the PDF import service, and handed
     * directly to both reader view models.
     */
    private ReadingProgressDao readingProgressDao() {
      return DatabaseModule_ProvideReadingProgressDaoFactory.provideReadingProgressDao(provideAppDatabaseProvider.get());
    }

    /**
     * Builds the worker registry that HiltWorkerFactory consults: a one-entry map keyed by the
     * worker's fully qualified class name. A request for any other worker class finds no entry in
     * this map. The raw Provider cast lets dagger.internal.Provider fit the javax.inject.Provider
     * value type. A new map is created on each call, but its value is the same memoized
     * assisted-factory provider.
     */
    private Map<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOf(
        ) {
      return Collections.<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>>singletonMap("com.norbelix.reader.work.CloudBookUploadWorker", ((Provider) cloudBookUploadWorker_AssistedFactoryProvider));
    }

    /**
     * Wraps the registry in a HiltWorkerFactory. A new factory object is made on each call; the
     * assisted factory inside it comes from the memoized provider, so workers created through
     * either factory get dependencies from the same graph.
     */
    private HiltWorkerFactory hiltWorkerFactory() {
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOfStringAndProviderOfWorkerAssistedFactoryOf());
    }

    /**
     * LibraryBookDao, read by BookRepository and LibraryViewModel.
     */
    private LibraryBookDao libraryBookDao() {
      return DatabaseModule_ProvideLibraryBookDaoFactory.provideLibraryBookDao(provideAppDatabaseProvider.get());
    }

    /**
     * EpubCacheDao. Within this graph it is passed only to BookRepository.
     */
    private EpubCacheDao epubCacheDao() {
      return DatabaseModule_ProvideEpubCacheDaoFactory.provideEpubCacheDao(provideAppDatabaseProvider.get());
    }

    /**
     * SearchHistoryDao, feeding SearchHistoryRepository (id 25).
     */
    private SearchHistoryDao searchHistoryDao() {
      return DatabaseModule_ProvideSearchHistoryDaoFactory.provideSearchHistoryDao(provideAppDatabaseProvider.get());
    }

    /**
     * PdfBookDao. Together with pdfPageDao() it backs both PdfImportService (id 29) and
     * PdfRepository (id 58).
     */
    private PdfBookDao pdfBookDao() {
      return DatabaseModule_ProvidePdfBookDaoFactory.providePdfBookDao(provideAppDatabaseProvider.get());
    }

    /**
     * PdfPageDao, paired with pdfBookDao() in the PDF import service and the PDF repository.
     */
    private PdfPageDao pdfPageDao() {
      return DatabaseModule_ProvidePdfPageDaoFactory.providePdfPageDao(provideAppDatabaseProvider.get());
    }

    /**
     * UserDao, used by UserRepository and passed directly to UserHomeViewModel.
     */
    private UserDao userDao() {
      return DatabaseModule_ProvideUserDaoFactory.provideUserDao(provideAppDatabaseProvider.get());
    }

    /**
     * PostDao. Together with postLikeDao() it backs PostRepository (id 44).
     */
    private PostDao postDao() {
      return DatabaseModule_ProvidePostDaoFactory.providePostDao(provideAppDatabaseProvider.get());
    }

    /**
     * PostLikeDao, used alongside postDao() when PostRepository is built.
     */
    private PostLikeDao postLikeDao() {
      return DatabaseModule_ProvidePostLikeDaoFactory.providePostLikeDao(provideAppDatabaseProvider.get());
    }

    /**
     * SessionDao, used by MessageSyncRepository and passed directly to MainViewModel and
     * MessagesNewViewModel.
     */
    private SessionDao sessionDao() {
      return DatabaseModule_ProvideSessionDaoFactory.provideSessionDao(provideAppDatabaseProvider.get());
    }

    /**
     * MessageDao, used by MessageSyncRepository and passed directly to both messages view models.
     */
    private MessageDao messageDao() {
      return DatabaseModule_ProvideMessageDaoFactory.provideMessageDao(provideAppDatabaseProvider.get());
    }

    /**
     * VocabularyDao. It is consumed only when the VocabularyRepository binding (id 69) is built.
     */
    private VocabularyDao vocabularyDao() {
      return DatabaseModule_ProvideVocabularyDaoFactory.provideVocabularyDao(provideAppDatabaseProvider.get());
    }

    /**
     * Assigns all 70 Provider fields, one for each id from 0 to 69, without creating any object,
     * because SwitchingProvider defers work until get(). The assignment order does not follow id
     * order and does not affect construction: dependencies are read through fields only when get()
     * runs, and by then every field is set. A field left out here would stay null and fail on the
     * first get() that reached it.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.ttsManagerProvider = DoubleCheck.provider(new SwitchingProvider<TtsManager>(singletonCImpl, 0));
      // Worked example of the DoubleCheck wrapping: the first provideAppDatabaseProvider.get()
      // runs case 2 once, and a second call returns that same AppDatabase without reaching the
      // switch again.
      this.provideAppDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 2));
      this.preferencesDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<PreferencesDataStore>(singletonCImpl, 7));
      this.privacyManagerProvider = DoubleCheck.provider(new SwitchingProvider<PrivacyManager>(singletonCImpl, 10));
      this.deviceFingerprintProvider = DoubleCheck.provider(new SwitchingProvider<DeviceFingerprintProvider>(singletonCImpl, 9));
      this.deviceFingerprintInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<DeviceFingerprintInterceptor>(singletonCImpl, 8));
      this.provideRefreshOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 15));
      this.provideJsonProvider = DoubleCheck.provider(new SwitchingProvider<Json>(singletonCImpl, 16));
      this.provideRefreshRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 14));
      this.provideRefreshUserApiProvider = DoubleCheck.provider(new SwitchingProvider<UserApi>(singletonCImpl, 13));
      this.authRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepository>(singletonCImpl, 12));
      this.tokenRefreshAuthenticatorProvider = DoubleCheck.provider(new SwitchingProvider<TokenRefreshAuthenticator>(singletonCImpl, 11));
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 6));
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 5));
      this.provideContentApiProvider = DoubleCheck.provider(new SwitchingProvider<ContentApi>(singletonCImpl, 4));
      this.cloudBookBackfillServiceProvider = DoubleCheck.provider(new SwitchingProvider<CloudBookBackfillService>(singletonCImpl, 17));
      this.contentUploadServiceProvider = DoubleCheck.provider(new SwitchingProvider<ContentUploadService>(singletonCImpl, 3));
      // The id is 1 even though this field is assigned after the id 3 and id 17 providers it
      // depends on; order is irrelevant here because none of them is resolved until create() runs.
      this.cloudBookUploadWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<CloudBookUploadWorker_AssistedFactory>(singletonCImpl, 1));
      this.provideConfigApiProvider = DoubleCheck.provider(new SwitchingProvider<ConfigApi>(singletonCImpl, 19));
      this.provideReviewModeManagerProvider = DoubleCheck.provider(new SwitchingProvider<ReviewModeManager>(singletonCImpl, 18));
      this.provideUserApiProvider = DoubleCheck.provider(new SwitchingProvider<UserApi>(singletonCImpl, 21));
      this.reportRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ReportRepository>(singletonCImpl, 20));
      this.provideBookApiProvider = DoubleCheck.provider(new SwitchingProvider<BookApi>(singletonCImpl, 22));
      this.provideEpubParserProvider = DoubleCheck.provider(new SwitchingProvider<EpubParser>(singletonCImpl, 24));
      this.provideBookRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BookRepository>(singletonCImpl, 23));
      this.provideSearchHistoryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SearchHistoryRepository>(singletonCImpl, 25));
      this.provideUserShelfRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserShelfRepository>(singletonCImpl, 26));
      this.importFileTypeDetectorProvider = DoubleCheck.provider(new SwitchingProvider<ImportFileTypeDetector>(singletonCImpl, 28));
      this.provideEpubImportServiceProvider = DoubleCheck.provider(new SwitchingProvider<EpubImportService>(singletonCImpl, 27));
      this.providePdfOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 32));
      this.providePdfRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 31));
      this.providePdfApiProvider = DoubleCheck.provider(new SwitchingProvider<PdfApi>(singletonCImpl, 30));
      this.providePdfImportServiceProvider = DoubleCheck.provider(new SwitchingProvider<PdfImportService>(singletonCImpl, 29));
      this.providePdfReflowApiProvider = DoubleCheck.provider(new SwitchingProvider<PdfReflowApi>(singletonCImpl, 34));
      this.pdfCloudReflowImportServiceProvider = DoubleCheck.provider(new SwitchingProvider<PdfCloudReflowImportService>(singletonCImpl, 33));
      this.txtImportServiceProvider = DoubleCheck.provider(new SwitchingProvider<TxtImportService>(singletonCImpl, 35));
      this.provideVersionApiProvider = DoubleCheck.provider(new SwitchingProvider<VersionApi>(singletonCImpl, 37));
      this.provideAppVersionCheckManagerProvider = DoubleCheck.provider(new SwitchingProvider<AppVersionCheckManager>(singletonCImpl, 36));
      this.userRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserRepository>(singletonCImpl, 38));
      this.feedbackRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FeedbackRepository>(singletonCImpl, 39));
      this.provideHighlightApiProvider = DoubleCheck.provider(new SwitchingProvider<HighlightApi>(singletonCImpl, 41));
      this.provideHighlightRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<HighlightRepository>(singletonCImpl, 40));
      this.provideLexileApiProvider = DoubleCheck.provider(new SwitchingProvider<LexileApi>(singletonCImpl, 43));
      this.lexileRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LexileRepository>(singletonCImpl, 42));
      this.providePostRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PostRepository>(singletonCImpl, 44));
      this.remoteConfigProvider = DoubleCheck.provider(new SwitchingProvider<RemoteConfig>(singletonCImpl, 45));
      this.provideSmsApiProvider = DoubleCheck.provider(new SwitchingProvider<SmsApi>(singletonCImpl, 46));
      this.provideMessageSyncApiProvider = DoubleCheck.provider(new SwitchingProvider<MessageSyncApi>(singletonCImpl, 49));
      this.messageSyncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MessageSyncRepository>(singletonCImpl, 48));
      this.provideWsBaseUrlProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 51));
      this.provideWebSocketClientProvider = DoubleCheck.provider(new SwitchingProvider<WebSocketClient>(singletonCImpl, 50));
      this.messageSyncBootstrapProvider = DoubleCheck.provider(new SwitchingProvider<MessageSyncBootstrap>(singletonCImpl, 47));
      this.cloudUploadSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<CloudUploadScheduler>(singletonCImpl, 52));
      this.provideVipApiProvider = DoubleCheck.provider(new SwitchingProvider<VipApi>(singletonCImpl, 54));
      this.vipRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<VipRepository>(singletonCImpl, 53));
      this.provideSentenceCommentApiProvider = DoubleCheck.provider(new SwitchingProvider<SentenceCommentApi>(singletonCImpl, 55));
      this.provideTopicBlockApiProvider = DoubleCheck.provider(new SwitchingProvider<TopicBlockApi>(singletonCImpl, 57));
      this.topicBlockRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TopicBlockRepository>(singletonCImpl, 56));
      this.pdfRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PdfRepository>(singletonCImpl, 58));
      this.provideDictDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<DictDatabaseProvider>(singletonCImpl, 62));
      // Each step of the dictionary chain is cached on its own: asking for DictDao resolves id 60,
      // then id 61, then id 62, and later requests stop at the first cached level.
      this.provideDictDatabaseProvider2 = DoubleCheck.provider(new SwitchingProvider<DictDatabase>(singletonCImpl, 61));
      this.provideDictDaoProvider = DoubleCheck.provider(new SwitchingProvider<DictDao>(singletonCImpl, 60));
      this.provideDictionaryApiProvider = DoubleCheck.provider(new SwitchingProvider<DictionaryApi>(singletonCImpl, 64));
      this.remoteDictionaryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<RemoteDictionaryRepository>(singletonCImpl, 63));
      this.provideGsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(singletonCImpl, 65));
      this.unifiedDictionaryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UnifiedDictionaryRepository>(singletonCImpl, 59));
      this.aiStreamingRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AiStreamingRepository>(singletonCImpl, 66));
      this.provideSearchResultCacheProvider = DoubleCheck.provider(new SwitchingProvider<SearchResultCache>(singletonCImpl, 67));
      this.provideSentenceAnalysisApiProvider = DoubleCheck.provider(new SwitchingProvider<SentenceAnalysisApi>(singletonCImpl, 68));
      this.provideVocabularyRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<VocabularyRepository>(singletonCImpl, 69));
    }

    /**
     * Called by the application class to receive its fields; the work happens in
     * injectReaderApplication2.
     */
    @Override
    public void injectReaderApplication(ReaderApplication readerApplication) {
      injectReaderApplication2(readerApplication);
    }

    /**
     * Returns an empty set, so this graph contributes no value for this Hilt fragment getContext
     * setting.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * Returns the cached ReviewModeManager. The first call builds ConfigApi on the main Retrofit,
     * which in turn builds the main network stack, ids 5 through 16, unless those are already
     * cached.
     */
    @Override
    public ReviewModeManager reviewModeManager() {
      return provideReviewModeManagerProvider.get();
    }

    /**
     * Returns the same TtsManager instance that was injected into the application.
     */
    @Override
    public TtsManager ttsManager() {
      return ttsManagerProvider.get();
    }

    /**
     * Creates a new retained-component builder on each call; the caller must supply a
     * SavedStateHandleHolder before build().
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Creates a new service-component builder on each call; the caller must supply the Service
     * before build().
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Sets two application fields: the cached TtsManager and a newly built HiltWorkerFactory. The
     * worker factory is not memoized, so running the injection twice gives the application two
     * different factory objects that wrap the same assisted factory.
     */
    private ReaderApplication injectReaderApplication2(ReaderApplication instance) {
      ReaderApplication_MembersInjector.injectTtsManager(instance, ttsManagerProvider.get());
      ReaderApplication_MembersInjector.injectWorkerFactory(instance, hiltWorkerFactory());
      return instance;
    }

    /**
     * One class implements every root binding. The id chosen in initialize selects which case
     * get() builds. Dependencies are fetched through singletonCImpl's fields, which are all
     * assigned before the constructor returns, so get() can run at any time after build().
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Selects a case in get(). It must equal the id that initialize paired with the same field's
       * type; two fields sharing an id would build the same binding.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      /**
       * The unchecked cast to T holds only because initialize pairs each id with the matching type
       * argument. A mismatched pair would not fail here but at the caller, as a
       * ClassCastException, since generics are erased at run time.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          // Needs only the application Context.
          case 0: // com.norbelix.reader.util.TtsManager 
          return (T) new TtsManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Returns an anonymous assisted factory. WorkManager supplies the context and parameters
          // for each run, while the graph supplies a fresh UserShelfBookDao lookup and the cached
          // ContentUploadService. Each create() therefore yields a new worker, and all those
          // workers share one upload service.
          case 1: // com.norbelix.reader.work.CloudBookUploadWorker_AssistedFactory 
          return (T) new CloudBookUploadWorker_AssistedFactory() {
            @Override
            public CloudBookUploadWorker create(Context appContext, WorkerParameters params) {
              return new CloudBookUploadWorker(appContext, params, singletonCImpl.userShelfBookDao(), singletonCImpl.contentUploadServiceProvider.get());
            }
          };

          // The database is built from the application Context. Because of the DoubleCheck wrapper
          // this case runs once, and every DAO helper then reuses the result.
          case 2: // com.norbelix.reader.data.local.db.AppDatabase 
          return (T) DatabaseModule_ProvideAppDatabaseFactory.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Needs ContentApi, two DAOs and CloudBookBackfillService. A first request therefore
          // builds the AppDatabase and the whole main network chain before this service is
          // constructed.
          case 3: // com.norbelix.reader.data.repository.ContentUploadService 
          return (T) new ContentUploadService(singletonCImpl.provideContentApiProvider.get(), singletonCImpl.userShelfBookDao(), singletonCImpl.chapterContentDao(), singletonCImpl.cloudBookBackfillServiceProvider.get());

          // ContentApi is created from the main Retrofit (id 5).
          case 4: // com.norbelix.reader.data.api.ContentApi 
          return (T) NetworkModule_ProvideContentApiFactory.provideContentApi(singletonCImpl.provideRetrofitProvider.get());

          // Trace of a first main Retrofit request. Id 5 asks for the main client (6), which needs
          // preferences (7), the interceptor (8, which needs 9, which needs 10) and the
          // authenticator (11). The authenticator needs AuthRepository (12), which needs the
          // refresh UserApi (13), the refresh Retrofit (14) and the refresh client (15). Both
          // Retrofits take the Json from 16. Each of these is built once and then reused.
          case 5: // retrofit2.Retrofit 
          return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get());

          // The authenticator passed here depends on the chain 11, 12, 13, 14, 15, and that chain
          // never asks for id 6, so building this client does not recurse into itself.
          case 6: // okhttp3.OkHttpClient 
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.deviceFingerprintInterceptorProvider.get(), singletonCImpl.tokenRefreshAuthenticatorProvider.get());

          // Needs only the Context; the resulting store is shared by clients, repositories and
          // most view models in this graph.
          case 7: // com.norbelix.reader.data.local.PreferencesDataStore 
          return (T) new PreferencesDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // This one interceptor instance ends up on the main, refresh and PDF clients.
          case 8: // com.norbelix.reader.net.DeviceFingerprintInterceptor 
          return (T) new DeviceFingerprintInterceptor(singletonCImpl.deviceFingerprintProvider.get());

          // Combines the Context with the cached PrivacyManager.
          case 9: // com.norbelix.reader.util.DeviceFingerprintProvider 
          return (T) new DeviceFingerprintProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.privacyManagerProvider.get());

          // Needs only the Context. The same instance also goes to both PDF import services,
          // LexileRepository and MainViewModel.
          case 10: // com.norbelix.reader.util.PrivacyManager 
          return (T) new PrivacyManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Built from preferences and AuthRepository; the main and PDF clients share this one
          // authenticator.
          case 11: // com.norbelix.reader.network.TokenRefreshAuthenticator 
          return (T) new TokenRefreshAuthenticator(singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.authRepositoryProvider.get());

          // Receives the refresh UserApi (id 13), not the main one (id 21), together with
          // preferences and the AppDatabase object itself rather than one of its DAOs.
          case 12: // com.norbelix.reader.data.repository.AuthRepository 
          return (T) new AuthRepository(singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.provideAppDatabaseProvider.get(), singletonCImpl.provideRefreshUserApiProvider.get());

          // Refresh UserApi, created from the refresh Retrofit (id 14).
          case 13: // com.norbelix.reader.data.api.UserApi 
          return (T) NetworkModule_ProvideRefreshUserApiFactory.provideRefreshUserApi(singletonCImpl.provideRefreshRetrofitProvider.get());

          // Pairs the refresh client (id 15) with the shared Json (id 16).
          case 14: // retrofit2.Retrofit 
          return (T) NetworkModule_ProvideRefreshRetrofitFactory.provideRefreshRetrofit(singletonCImpl.provideRefreshOkHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get());

          // The refresh client gets only the fingerprint interceptor, so calls through it carry no
          // token authenticator.
          case 15: // okhttp3.OkHttpClient 
          return (T) NetworkModule_ProvideRefreshOkHttpClientFactory.provideRefreshOkHttpClient(singletonCImpl.deviceFingerprintInterceptorProvider.get());

          // Has no inputs. The single instance is reused by all three Retrofits and by the other
          // consumers of Json.
          case 16: // kotlinx.serialization.json.Json 
          return (T) NetworkModule_ProvideJsonFactory.provideJson();

          // Built from two AppDatabase DAOs and no network binding.
          case 17: // com.norbelix.reader.data.repository.CloudBookBackfillService 
          return (T) new CloudBookBackfillService(singletonCImpl.highlightDao(), singletonCImpl.readingProgressDao());

          // Built from ConfigApi and preferences; the root exposes the result through
          // reviewModeManager().
          case 18: // com.norbelix.reader.data.repository.ReviewModeManager 
          return (T) NetworkModule_ProvideReviewModeManagerFactory.provideReviewModeManager(singletonCImpl.provideConfigApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

          // ConfigApi is created from the main Retrofit.
          case 19: // com.norbelix.reader.data.api.ConfigApi 
          return (T) NetworkModule_ProvideConfigApiFactory.provideConfigApi(singletonCImpl.provideRetrofitProvider.get());

          // Wraps the main UserApi. The blacklist, conversation, post-detail, report, social and
          // user-home view models share this instance.
          case 20: // com.norbelix.reader.data.repository.ReportRepository 
          return (T) new ReportRepository(singletonCImpl.provideUserApiProvider.get());

          // Main UserApi. This is the UserApi that repositories and view models receive, apart
          // from AuthRepository.
          case 21: // com.norbelix.reader.data.api.UserApi 
          return (T) NetworkModule_ProvideUserApiFactory.provideUserApi(singletonCImpl.provideRetrofitProvider.get());

          // BookApi is created from the main Retrofit and passed to BookRepository and several
          // view models.
          case 22: // com.norbelix.reader.data.api.BookApi 
          return (T) NetworkModule_ProvideBookApiFactory.provideBookApi(singletonCImpl.provideRetrofitProvider.get());

          // The module method takes nine arguments: the Context, four AppDatabase DAOs,
          // preferences, BookApi, ContentApi and the cached EpubParser. The argument order must
          // match the module's parameter list.
          case 23: // com.norbelix.reader.data.repository.BookRepository 
          return (T) ReaderModule_ProvideBookRepositoryFactory.provideBookRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.libraryBookDao(), singletonCImpl.provideBookApiProvider.get(), singletonCImpl.epubCacheDao(), singletonCImpl.chapterContentDao(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.userShelfBookDao(), singletonCImpl.provideContentApiProvider.get(), singletonCImpl.provideEpubParserProvider.get());

          // Has no inputs; the same parser is shared by BookRepository and EpubImportService.
          case 24: // com.norbelix.reader.data.parser.EpubParser 
          return (T) ReaderModule_ProvideEpubParserFactory.provideEpubParser();

          // Built around a single DAO lookup.
          case 25: // com.norbelix.reader.data.repository.SearchHistoryRepository 
          return (T) ReaderModule_ProvideSearchHistoryRepositoryFactory.provideSearchHistoryRepository(singletonCImpl.searchHistoryDao());

          // Combines the shelf, progress and highlight DAOs with the main UserApi.
          case 26: // com.norbelix.reader.data.repository.UserShelfRepository 
          return (T) ReaderModule_ProvideUserShelfRepositoryFactory.provideUserShelfRepository(singletonCImpl.userShelfBookDao(), singletonCImpl.provideUserApiProvider.get(), singletonCImpl.readingProgressDao(), singletonCImpl.highlightDao());

          // Depends on the cached ContentUploadService, so EPUB imports, TXT imports and the
          // upload worker all use one upload service instance.
          case 27: // com.norbelix.reader.data.repository.EpubImportService 
          return (T) ReaderModule_ProvideEpubImportServiceFactory.provideEpubImportService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideEpubParserProvider.get(), singletonCImpl.userShelfBookDao(), singletonCImpl.chapterContentDao(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.importFileTypeDetectorProvider.get(), singletonCImpl.contentUploadServiceProvider.get());

          // Needs only the Context. The same detector is shared by the EPUB, PDF, cloud-reflow and
          // TXT import services.
          case 28: // com.norbelix.reader.data.repository.ImportFileTypeDetector 
          return (T) new ImportFileTypeDetector(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Takes ten arguments, including five AppDatabase DAOs obtained through the helpers,
          // PdfApi from the PDF Retrofit, and the cached PrivacyManager and detector.
          case 29: // com.norbelix.reader.data.repository.PdfImportService 
          return (T) ReaderModule_ProvidePdfImportServiceFactory.providePdfImportService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePdfApiProvider.get(), singletonCImpl.userShelfBookDao(), singletonCImpl.pdfBookDao(), singletonCImpl.pdfPageDao(), singletonCImpl.readingProgressDao(), singletonCImpl.highlightDao(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.privacyManagerProvider.get(), singletonCImpl.importFileTypeDetectorProvider.get());

          // PdfApi is created from the PDF Retrofit (id 31), not the main one.
          case 30: // com.norbelix.reader.data.api.PdfApi 
          return (T) NetworkModule_ProvidePdfApiFactory.providePdfApi(singletonCImpl.providePdfRetrofitProvider.get());

          // Pairs the PDF client (id 32) with the shared Json.
          case 31: // retrofit2.Retrofit 
          return (T) NetworkModule_ProvidePdfRetrofitFactory.providePdfRetrofit(singletonCImpl.providePdfOkHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get());

          // Built from preferences, the shared interceptor and the shared authenticator; no
          // Context is passed.
          case 32: // okhttp3.OkHttpClient 
          return (T) NetworkModule_ProvidePdfOkHttpClientFactory.providePdfOkHttpClient(singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.deviceFingerprintInterceptorProvider.get(), singletonCImpl.tokenRefreshAuthenticatorProvider.get());

          // Uses both PdfApi and PdfReflowApi, and both come from the PDF Retrofit. A first
          // request therefore builds ids 30 to 32 and 34 along with the shared dependencies.
          case 33: // com.norbelix.reader.data.repository.PdfCloudReflowImportService 
          return (T) new PdfCloudReflowImportService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePdfApiProvider.get(), singletonCImpl.providePdfReflowApiProvider.get(), singletonCImpl.chapterContentDao(), singletonCImpl.userShelfBookDao(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.privacyManagerProvider.get(), singletonCImpl.importFileTypeDetectorProvider.get());

          // PdfReflowApi is created from the PDF Retrofit.
          case 34: // com.norbelix.reader.data.api.PdfReflowApi 
          return (T) NetworkModule_ProvidePdfReflowApiFactory.providePdfReflowApi(singletonCImpl.providePdfRetrofitProvider.get());

          // Shares the detector and ContentUploadService with the other import services.
          case 35: // com.norbelix.reader.data.repository.TxtImportService 
          return (T) new TxtImportService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.userShelfBookDao(), singletonCImpl.chapterContentDao(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.importFileTypeDetectorProvider.get(), singletonCImpl.contentUploadServiceProvider.get());

          // Built from VersionApi and preferences; CheckUpdateViewModel and MainViewModel share
          // the result.
          case 36: // com.norbelix.reader.data.repository.AppVersionCheckManager 
          return (T) NetworkModule_ProvideAppVersionCheckManagerFactory.provideAppVersionCheckManager(singletonCImpl.provideVersionApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

          // VersionApi is created from the main Retrofit.
          case 37: // com.norbelix.reader.data.api.VersionApi 
          return (T) NetworkModule_ProvideVersionApiFactory.provideVersionApi(singletonCImpl.provideRetrofitProvider.get());

          // Combines UserDao, the main UserApi and preferences.
          case 38: // com.norbelix.reader.data.repository.UserRepository 
          return (T) new UserRepository(singletonCImpl.userDao(), singletonCImpl.provideUserApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

          // Besides UserApi, it receives the main OkHttpClient itself, so any request it makes
          // directly goes through the same interceptor and authenticator.
          case 39: // com.norbelix.reader.data.repository.FeedbackRepository 
          return (T) new FeedbackRepository(singletonCImpl.provideUserApiProvider.get(), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Built from HighlightApi and HighlightDao. MessageSyncRepository and both reader view
          // models also receive this instance.
          case 40: // com.norbelix.reader.data.repository.HighlightRepository 
          return (T) ReaderModule_ProvideHighlightRepositoryFactory.provideHighlightRepository(singletonCImpl.provideHighlightApiProvider.get(), singletonCImpl.highlightDao());

          // HighlightApi is created from the main Retrofit.
          case 41: // com.norbelix.reader.data.api.HighlightApi 
          return (T) NetworkModule_ProvideHighlightApiFactory.provideHighlightApi(singletonCImpl.provideRetrofitProvider.get());

          // Combines LexileApi, PrivacyManager and preferences.
          case 42: // com.norbelix.reader.data.repository.LexileRepository 
          return (T) new LexileRepository(singletonCImpl.provideLexileApiProvider.get(), singletonCImpl.privacyManagerProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

          // LexileApi is created from the main Retrofit.
          case 43: // com.norbelix.reader.data.api.LexileApi 
          return (T) NetworkModule_ProvideLexileApiFactory.provideLexileApi(singletonCImpl.provideRetrofitProvider.get());

          // Built from two DAOs, the main UserApi and preferences.
          case 44: // com.norbelix.reader.data.repository.PostRepository 
          return (T) ReaderModule_ProvidePostRepositoryFactory.providePostRepository(singletonCImpl.postDao(), singletonCImpl.postLikeDao(), singletonCImpl.provideUserApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

          // Reads from preferences only.
          case 45: // com.norbelix.reader.data.repository.RemoteConfig 
          return (T) new RemoteConfig(singletonCImpl.preferencesDataStoreProvider.get());

          // SmsApi is created from the main Retrofit; LoginViewModel and SettingsPhoneViewModel
          // use it.
          case 46: // com.norbelix.reader.data.api.SmsApi 
          return (T) NetworkModule_ProvideSmsApiFactory.provideSmsApi(singletonCImpl.provideRetrofitProvider.get());

          // A first request builds MessageSyncRepository (48), WebSocketClient (50) and
          // MessageSyncApi (49). Id 50 asks for id 48 again and gets the cached instance, so the
          // bootstrap and the socket client share one repository.
          case 47: // com.norbelix.reader.startup.MessageSyncBootstrap 
          return (T) new MessageSyncBootstrap(singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.messageSyncRepositoryProvider.get(), singletonCImpl.provideWebSocketClientProvider.get(), singletonCImpl.provideMessageSyncApiProvider.get());

          // Needs HighlightRepository, so building it can also build the highlight API and DAO, in
          // addition to the message DAOs and Json.
          case 48: // com.norbelix.reader.data.repository.MessageSyncRepository 
          return (T) new MessageSyncRepository(singletonCImpl.provideMessageSyncApiProvider.get(), singletonCImpl.messageDao(), singletonCImpl.sessionDao(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.provideJsonProvider.get(), singletonCImpl.provideHighlightRepositoryProvider.get());

          // MessageSyncApi is created from the main Retrofit.
          case 49: // com.norbelix.reader.data.api.MessageSyncApi 
          return (T) NetworkModule_ProvideMessageSyncApiFactory.provideMessageSyncApi(singletonCImpl.provideRetrofitProvider.get());

          // Reuses the main OkHttpClient and the shared Json, and takes the base URL from id 51.
          case 50: // com.norbelix.reader.network.WebSocketClient 
          return (T) WebSocketModule_ProvideWebSocketClientFactory.provideWebSocketClient(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get(), singletonCImpl.messageSyncRepositoryProvider.get(), singletonCImpl.provideWsBaseUrlProvider.get());

          // Has no inputs; the value comes entirely from the WebSocket module.
          case 51: // java.lang.String 
          return (T) WebSocketModule_ProvideWsBaseUrlFactory.provideWsBaseUrl();

          // Needs only the Context.
          case 52: // com.norbelix.reader.work.CloudUploadScheduler 
          return (T) new CloudUploadScheduler(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Wraps VipApi; the membership, order-history and reader view models share it.
          case 53: // com.norbelix.reader.data.repository.VipRepository 
          return (T) new VipRepository(singletonCImpl.provideVipApiProvider.get());

          // VipApi is created from the main Retrofit.
          case 54: // com.norbelix.reader.data.api.VipApi 
          return (T) NetworkModule_ProvideVipApiFactory.provideVipApi(singletonCImpl.provideRetrofitProvider.get());

          // SentenceCommentApi is created from the main Retrofit and injected directly into three
          // view models.
          case 55: // com.norbelix.reader.data.api.SentenceCommentApi 
          return (T) NetworkModule_ProvideSentenceCommentApiFactory.provideSentenceCommentApi(singletonCImpl.provideRetrofitProvider.get());

          // Wraps TopicBlockApi.
          case 56: // com.norbelix.reader.data.repository.TopicBlockRepository 
          return (T) new TopicBlockRepository(singletonCImpl.provideTopicBlockApiProvider.get());

          // TopicBlockApi is created from the main Retrofit.
          case 57: // com.norbelix.reader.data.api.TopicBlockApi 
          return (T) NetworkModule_ProvideTopicBlockApiFactory.provideTopicBlockApi(singletonCImpl.provideRetrofitProvider.get());

          // Combines PdfApi from the PDF Retrofit with the two PDF DAOs.
          case 58: // com.norbelix.reader.data.repository.PdfRepository 
          return (T) new PdfRepository(singletonCImpl.providePdfApiProvider.get(), singletonCImpl.pdfBookDao(), singletonCImpl.pdfPageDao());

          // Combines the local DictDao, the remote dictionary repository and Gson. The first
          // request resolves ids 60, 61 and 62 in turn, then ids 63 and 64, then id 65.
          case 59: // com.norbelix.reader.data.repository.UnifiedDictionaryRepository 
          return (T) new UnifiedDictionaryRepository(singletonCImpl.provideDictDaoProvider.get(), singletonCImpl.remoteDictionaryRepositoryProvider.get(), singletonCImpl.provideGsonProvider.get());

          // The DAO comes from the cached DictDatabase (provideDictDatabaseProvider2).
          case 60: // com.norbelix.reader.data.local.dao.DictDao 
          return (T) DictionaryModule_ProvideDictDaoFactory.provideDictDao(singletonCImpl.provideDictDatabaseProvider2.get());

          // The database comes from the cached DictDatabaseProvider (provideDictDatabaseProvider).
          case 61: // com.norbelix.reader.data.local.db.DictDatabase 
          return (T) DictionaryModule_ProvideDictDatabaseFactory.provideDictDatabase(singletonCImpl.provideDictDatabaseProvider.get());

          // Needs only the Context.
          case 62: // com.norbelix.reader.data.local.db.DictDatabaseProvider 
          return (T) DictionaryModule_ProvideDictDatabaseProviderFactory.provideDictDatabaseProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Wraps DictionaryApi; ReaderViewModel also receives that API directly.
          case 63: // com.norbelix.reader.data.repository.RemoteDictionaryRepository 
          return (T) new RemoteDictionaryRepository(singletonCImpl.provideDictionaryApiProvider.get());

          // DictionaryApi is created from the main Retrofit.
          case 64: // com.norbelix.reader.data.api.DictionaryApi 
          return (T) NetworkModule_ProvideDictionaryApiFactory.provideDictionaryApi(singletonCImpl.provideRetrofitProvider.get());

          // Has no inputs and is independent of the kotlinx Json binding.
          case 65: // com.google.gson.Gson 
          return (T) DictionaryModule_ProvideGsonFactory.provideGson();

          // Uses preferences and the main OkHttpClient directly rather than a Retrofit API.
          case 66: // com.norbelix.reader.data.repository.AiStreamingRepository 
          return (T) new AiStreamingRepository(singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.provideOkHttpClientProvider.get());

          // Has no inputs; it is cached, so ReaderViewModel instances share one cache.
          case 67: // com.norbelix.reader.data.cache.SearchResultCache 
          return (T) DictionaryModule_ProvideSearchResultCacheFactory.provideSearchResultCache();

          // SentenceAnalysisApi is created from the main Retrofit.
          case 68: // com.norbelix.reader.data.api.SentenceAnalysisApi 
          return (T) NetworkModule_ProvideSentenceAnalysisApiFactory.provideSentenceAnalysisApi(singletonCImpl.provideRetrofitProvider.get());

          // Provided by DatabaseModule and built from VocabularyDao, the main UserApi and
          // preferences.
          case 69: // com.norbelix.reader.data.repository.VocabularyRepository 
          return (T) DatabaseModule_ProvideVocabularyRepositoryFactory.provideVocabularyRepository(singletonCImpl.vocabularyDao(), singletonCImpl.provideUserApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

          // Reached only if an id outside 0 to 69 was used; the AssertionError carries the bad id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for the retained-activity component. It requires a SavedStateHandleHolder before
   * build().
   */
  private static final class ActivityRetainedCBuilder implements ReaderApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * Rejects null with a NullPointerException and returns this builder for chaining.
     */
    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    /**
     * Throws IllegalStateException if no holder was supplied; otherwise creates a new retained
     * component on each call.
     */
    @Override
    public ReaderApplication_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Retained-activity component. It holds one memoized lifecycle object and creates activity
   * builders bound to itself, so those activities and their view models reach the same root
   * singletons.
   */
  private static final class ActivityRetainedCImpl extends ReaderApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    /**
     * Caches the lifecycle with DoubleCheck, so getActivityRetainedLifecycle() returns one object
     * per retained component instance.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    /**
     * Each call returns a new ActivityCBuilder tied to this retained component.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * The first call creates the lifecycle object; later calls return the same one.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Switch for the retained component; it has one binding, id 0.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      /**
       * The cast relies on initialize pairing id 0 with ActivityRetainedLifecycle; any other id
       * throws AssertionError.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for the activity component. It requires the Activity before build().
   */
  private static final class ActivityCBuilder implements ReaderApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Rejects null with a NullPointerException and returns this builder for chaining.
     */
    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    /**
     * Throws IllegalStateException without an Activity; otherwise creates a new activity
     * component.
     */
    @Override
    public ReaderApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Activity component. It has no bindings of its own; it exposes the view model key set and
   * factory and creates fragment and view builders.
   */
  private static final class ActivityCImpl extends ReaderApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Builds the factory-factory that the ViewModel factory uses, from the current key set plus a
     * new ViewModelCBuilder for this retained component. Both are created anew on each call.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Maps each of 43 view model classes to the boolean from its KeyModule. The keys are
     * class-name strings that LazyClassKeyMap matches against classes. A new view model needs an
     * entry here and a matching one in ViewModelCImpl.getHiltViewModelMap. The capacity 43 passed
     * to newMapBuilder equals the number of put calls.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(43).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_BindEmailViewModel, BindEmailViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_BlacklistViewModel, BlacklistViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_bookdetail_BookDetailViewModel, BookDetailViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_bookreviews_BookReviewsViewModel, BookReviewsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_library_BookSearchViewModel, BookSearchViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_bookshelf_BookshelfViewModel, BookshelfViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_CheckUpdateViewModel, CheckUpdateViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_compose_ComposeViewModel, ComposeViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_message_ConversationViewModel, ConversationViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_DeleteAccountViewModel, DeleteAccountViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_profile_EditProfileViewModel, EditProfileViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_HelpCenterViewModel, HelpCenterViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_highlight_HighlightListViewModel, HighlightListViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_lexile_LexileTestViewModel, LexileTestViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_library_LibraryViewModel, LibraryViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_login_LoginViewModel, LoginViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_MainViewModel, MainViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_membership_MembershipViewModel, MembershipViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_messages_MessagesNewViewModel, MessagesNewViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_messages_MessagesViewModel, MessagesViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_reader_NoteDetailViewModel, NoteDetailViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_notes_NotesViewModel, NotesViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_orderhistory_OrderHistoryViewModel, OrderHistoryViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_reader_PdfReadViewModel, PdfReadViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_postdetail_PostDetailViewModel, PostDetailViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_profile_ProfileViewModel, ProfileViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_reader_ReaderRouteViewModel, ReaderRouteViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_reader_ReaderViewModel, ReaderViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_ReadingPreferencesViewModel, ReadingPreferencesViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_report_ReportViewModel, ReportViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_vocabulary_ReviewPracticeViewModel, ReviewPracticeViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_reviews_ReviewsViewModel, ReviewsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_SecurityPreviewViewModel, SecurityPreviewViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_SettingsPasswordViewModel, SettingsPasswordViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_SettingsPhoneViewModel, SettingsPhoneViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_SettingsViewModel, SettingsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_social_SocialViewModel, SocialViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_stats_StatsViewModel, StatsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_TopicBlockViewModel, TopicBlockViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_profile_UserHomeViewModel, UserHomeViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_vocabulary_VocabCenterViewModel, VocabCenterViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_dictionary_WordDetailViewModel, WordDetailViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_dictionary_WordSearchViewModel, WordSearchViewModel_HiltModules.KeyModule.provide()).build());
    }

    /**
     * Each call returns a new ViewModelCBuilder bound to the same root and retained component.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Each call returns a new fragment builder linked to this activity component.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Each call returns a new view builder linked to this activity component.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * The body is empty, so MainActivity receives no fields from this component.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
    }

    /**
     * Holds the fully qualified class names used as string keys in getViewModelKeys. An identical
     * table exists inside ViewModelCImpl, and the two sets of names must stay identical for the
     * key map and the provider map to line up.
     */
    private static final class LazyClassKeyProvider {
      static String com_norbelix_reader_ui_screens_settings_BindEmailViewModel = "com.norbelix.reader.ui.screens.settings.BindEmailViewModel";

      static String com_norbelix_reader_ui_screens_settings_BlacklistViewModel = "com.norbelix.reader.ui.screens.settings.BlacklistViewModel";

      static String com_norbelix_reader_ui_screens_bookdetail_BookDetailViewModel = "com.norbelix.reader.ui.screens.bookdetail.BookDetailViewModel";

      static String com_norbelix_reader_ui_screens_bookreviews_BookReviewsViewModel = "com.norbelix.reader.ui.screens.bookreviews.BookReviewsViewModel";

      static String com_norbelix_reader_ui_screens_library_BookSearchViewModel = "com.norbelix.reader.ui.screens.library.BookSearchViewModel";

      static String com_norbelix_reader_ui_screens_bookshelf_BookshelfViewModel = "com.norbelix.reader.ui.screens.bookshelf.BookshelfViewModel";

      static String com_norbelix_reader_ui_screens_settings_CheckUpdateViewModel = "com.norbelix.reader.ui.screens.settings.CheckUpdateViewModel";

      static String com_norbelix_reader_ui_screens_compose_ComposeViewModel = "com.norbelix.reader.ui.screens.compose.ComposeViewModel";

      static String com_norbelix_reader_ui_screens_message_ConversationViewModel = "com.norbelix.reader.ui.screens.message.ConversationViewModel";

      static String com_norbelix_reader_ui_screens_settings_DeleteAccountViewModel = "com.norbelix.reader.ui.screens.settings.DeleteAccountViewModel";

      static String com_norbelix_reader_ui_screens_profile_EditProfileViewModel = "com.norbelix.reader.ui.screens.profile.EditProfileViewModel";

      static String com_norbelix_reader_ui_screens_settings_HelpCenterViewModel = "com.norbelix.reader.ui.screens.settings.HelpCenterViewModel";

      static String com_norbelix_reader_ui_screens_highlight_HighlightListViewModel = "com.norbelix.reader.ui.screens.highlight.HighlightListViewModel";

      static String com_norbelix_reader_ui_screens_lexile_LexileTestViewModel = "com.norbelix.reader.ui.screens.lexile.LexileTestViewModel";

      static String com_norbelix_reader_ui_screens_library_LibraryViewModel = "com.norbelix.reader.ui.screens.library.LibraryViewModel";

      static String com_norbelix_reader_ui_screens_login_LoginViewModel = "com.norbelix.reader.ui.screens.login.LoginViewModel";

      static String com_norbelix_reader_ui_MainViewModel = "com.norbelix.reader.ui.MainViewModel";

      static String com_norbelix_reader_ui_screens_membership_MembershipViewModel = "com.norbelix.reader.ui.screens.membership.MembershipViewModel";

      static String com_norbelix_reader_ui_screens_messages_MessagesNewViewModel = "com.norbelix.reader.ui.screens.messages.MessagesNewViewModel";

      static String com_norbelix_reader_ui_screens_messages_MessagesViewModel = "com.norbelix.reader.ui.screens.messages.MessagesViewModel";

      static String com_norbelix_reader_ui_screens_reader_NoteDetailViewModel = "com.norbelix.reader.ui.screens.reader.NoteDetailViewModel";

      static String com_norbelix_reader_ui_screens_notes_NotesViewModel = "com.norbelix.reader.ui.screens.notes.NotesViewModel";

      static String com_norbelix_reader_ui_screens_orderhistory_OrderHistoryViewModel = "com.norbelix.reader.ui.screens.orderhistory.OrderHistoryViewModel";

      static String com_norbelix_reader_ui_screens_reader_PdfReadViewModel = "com.norbelix.reader.ui.screens.reader.PdfReadViewModel";

      static String com_norbelix_reader_ui_screens_postdetail_PostDetailViewModel = "com.norbelix.reader.ui.screens.postdetail.PostDetailViewModel";

      static String com_norbelix_reader_ui_screens_profile_ProfileViewModel = "com.norbelix.reader.ui.screens.profile.ProfileViewModel";

      static String com_norbelix_reader_ui_screens_reader_ReaderRouteViewModel = "com.norbelix.reader.ui.screens.reader.ReaderRouteViewModel";

      static String com_norbelix_reader_ui_screens_reader_ReaderViewModel = "com.norbelix.reader.ui.screens.reader.ReaderViewModel";

      static String com_norbelix_reader_ui_screens_settings_ReadingPreferencesViewModel = "com.norbelix.reader.ui.screens.settings.ReadingPreferencesViewModel";

      static String com_norbelix_reader_ui_screens_report_ReportViewModel = "com.norbelix.reader.ui.screens.report.ReportViewModel";

      static String com_norbelix_reader_ui_screens_vocabulary_ReviewPracticeViewModel = "com.norbelix.reader.ui.screens.vocabulary.ReviewPracticeViewModel";

      static String com_norbelix_reader_ui_screens_reviews_ReviewsViewModel = "com.norbelix.reader.ui.screens.reviews.ReviewsViewModel";

      static String com_norbelix_reader_ui_screens_settings_SecurityPreviewViewModel = "com.norbelix.reader.ui.screens.settings.SecurityPreviewViewModel";

      static String com_norbelix_reader_ui_screens_settings_SettingsPasswordViewModel = "com.norbelix.reader.ui.screens.settings.SettingsPasswordViewModel";

      static String com_norbelix_reader_ui_screens_settings_SettingsPhoneViewModel = "com.norbelix.reader.ui.screens.settings.SettingsPhoneViewModel";

      static String com_norbelix_reader_ui_screens_settings_SettingsViewModel = "com.norbelix.reader.ui.screens.settings.SettingsViewModel";

      static String com_norbelix_reader_ui_screens_social_SocialViewModel = "com.norbelix.reader.ui.screens.social.SocialViewModel";

      static String com_norbelix_reader_ui_screens_stats_StatsViewModel = "com.norbelix.reader.ui.screens.stats.StatsViewModel";

      static String com_norbelix_reader_ui_screens_settings_TopicBlockViewModel = "com.norbelix.reader.ui.screens.settings.TopicBlockViewModel";

      static String com_norbelix_reader_ui_screens_profile_UserHomeViewModel = "com.norbelix.reader.ui.screens.profile.UserHomeViewModel";

      static String com_norbelix_reader_ui_screens_vocabulary_VocabCenterViewModel = "com.norbelix.reader.ui.screens.vocabulary.VocabCenterViewModel";

      static String com_norbelix_reader_ui_screens_dictionary_WordDetailViewModel = "com.norbelix.reader.ui.screens.dictionary.WordDetailViewModel";

      static String com_norbelix_reader_ui_screens_dictionary_WordSearchViewModel = "com.norbelix.reader.ui.screens.dictionary.WordSearchViewModel";

      BindEmailViewModel com_norbelix_reader_ui_screens_settings_BindEmailViewModel2;

      BlacklistViewModel com_norbelix_reader_ui_screens_settings_BlacklistViewModel2;

      BookDetailViewModel com_norbelix_reader_ui_screens_bookdetail_BookDetailViewModel2;

      BookReviewsViewModel com_norbelix_reader_ui_screens_bookreviews_BookReviewsViewModel2;

      BookSearchViewModel com_norbelix_reader_ui_screens_library_BookSearchViewModel2;

      BookshelfViewModel com_norbelix_reader_ui_screens_bookshelf_BookshelfViewModel2;

      CheckUpdateViewModel com_norbelix_reader_ui_screens_settings_CheckUpdateViewModel2;

      ComposeViewModel com_norbelix_reader_ui_screens_compose_ComposeViewModel2;

      ConversationViewModel com_norbelix_reader_ui_screens_message_ConversationViewModel2;

      DeleteAccountViewModel com_norbelix_reader_ui_screens_settings_DeleteAccountViewModel2;

      EditProfileViewModel com_norbelix_reader_ui_screens_profile_EditProfileViewModel2;

      HelpCenterViewModel com_norbelix_reader_ui_screens_settings_HelpCenterViewModel2;

      HighlightListViewModel com_norbelix_reader_ui_screens_highlight_HighlightListViewModel2;

      LexileTestViewModel com_norbelix_reader_ui_screens_lexile_LexileTestViewModel2;

      LibraryViewModel com_norbelix_reader_ui_screens_library_LibraryViewModel2;

      LoginViewModel com_norbelix_reader_ui_screens_login_LoginViewModel2;

      MainViewModel com_norbelix_reader_ui_MainViewModel2;

      MembershipViewModel com_norbelix_reader_ui_screens_membership_MembershipViewModel2;

      MessagesNewViewModel com_norbelix_reader_ui_screens_messages_MessagesNewViewModel2;

      MessagesViewModel com_norbelix_reader_ui_screens_messages_MessagesViewModel2;

      NoteDetailViewModel com_norbelix_reader_ui_screens_reader_NoteDetailViewModel2;

      NotesViewModel com_norbelix_reader_ui_screens_notes_NotesViewModel2;

      OrderHistoryViewModel com_norbelix_reader_ui_screens_orderhistory_OrderHistoryViewModel2;

      PdfReadViewModel com_norbelix_reader_ui_screens_reader_PdfReadViewModel2;

      PostDetailViewModel com_norbelix_reader_ui_screens_postdetail_PostDetailViewModel2;

      ProfileViewModel com_norbelix_reader_ui_screens_profile_ProfileViewModel2;

      ReaderRouteViewModel com_norbelix_reader_ui_screens_reader_ReaderRouteViewModel2;

      ReaderViewModel com_norbelix_reader_ui_screens_reader_ReaderViewModel2;

      ReadingPreferencesViewModel com_norbelix_reader_ui_screens_settings_ReadingPreferencesViewModel2;

      ReportViewModel com_norbelix_reader_ui_screens_report_ReportViewModel2;

      ReviewPracticeViewModel com_norbelix_reader_ui_screens_vocabulary_ReviewPracticeViewModel2;

      ReviewsViewModel com_norbelix_reader_ui_screens_reviews_ReviewsViewModel2;

      SecurityPreviewViewModel com_norbelix_reader_ui_screens_settings_SecurityPreviewViewModel2;

      SettingsPasswordViewModel com_norbelix_reader_ui_screens_settings_SettingsPasswordViewModel2;

      SettingsPhoneViewModel com_norbelix_reader_ui_screens_settings_SettingsPhoneViewModel2;

      SettingsViewModel com_norbelix_reader_ui_screens_settings_SettingsViewModel2;

      SocialViewModel com_norbelix_reader_ui_screens_social_SocialViewModel2;

      StatsViewModel com_norbelix_reader_ui_screens_stats_StatsViewModel2;

      TopicBlockViewModel com_norbelix_reader_ui_screens_settings_TopicBlockViewModel2;

      UserHomeViewModel com_norbelix_reader_ui_screens_profile_UserHomeViewModel2;

      VocabCenterViewModel com_norbelix_reader_ui_screens_vocabulary_VocabCenterViewModel2;

      WordDetailViewModel com_norbelix_reader_ui_screens_dictionary_WordDetailViewModel2;

      WordSearchViewModel com_norbelix_reader_ui_screens_dictionary_WordSearchViewModel2;
    }

    /**
     * Builder for one view model component. It requires both a SavedStateHandle and a
     * ViewModelLifecycle before build().
     */
    private static final class ViewModelCBuilder implements ReaderApplication_HiltComponents.ViewModelC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private SavedStateHandle savedStateHandle;

      private ViewModelLifecycle viewModelLifecycle;

      private ViewModelCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
      }

      /**
       * Rejects null with a NullPointerException and returns this builder for chaining.
       */
      @Override
      public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
        this.savedStateHandle = Preconditions.checkNotNull(handle);
        return this;
      }

      /**
       * Rejects null with a NullPointerException and returns this builder for chaining.
       */
      @Override
      public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
        this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
        return this;
      }

      /**
       * Checks both inputs, throwing IllegalStateException if either is missing, then creates a
       * new view model component.
       */
      @Override
      public ReaderApplication_HiltComponents.ViewModelC build() {
        Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
        Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
        return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
      }
    }

    /**
     * Builder for a view component. It requires the View before build().
     */
    private static final class ViewCBuilder implements ReaderApplication_HiltComponents.ViewC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private View view;

      private ViewCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
      }

      /**
       * Rejects null with a NullPointerException and returns this builder for chaining.
       */
      @Override
      public ViewCBuilder view(View view) {
        this.view = Preconditions.checkNotNull(view);
        return this;
      }

      /**
       * Throws IllegalStateException without a View.
       */
      @Override
      public ReaderApplication_HiltComponents.ViewC build() {
        Preconditions.checkBuilderRequirement(view, View.class);
        return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
      }
    }

    /**
     * Builder for a fragment component. It requires the Fragment before build().
     */
    private static final class FragmentCBuilder implements ReaderApplication_HiltComponents.FragmentC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private Fragment fragment;

      private FragmentCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
      }

      /**
       * Rejects null with a NullPointerException and returns this builder for chaining.
       */
      @Override
      public FragmentCBuilder fragment(Fragment fragment) {
        this.fragment = Preconditions.checkNotNull(fragment);
        return this;
      }

      /**
       * Throws IllegalStateException without a Fragment.
       */
      @Override
      public ReaderApplication_HiltComponents.FragmentC build() {
        Preconditions.checkBuilderRequirement(fragment, Fragment.class);
        return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
      }
    }

    /**
     * View component. It holds references to its parent components and defines no bindings of its
     * own.
     */
    private static final class ViewCImpl extends ReaderApplication_HiltComponents.ViewC {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final ViewCImpl viewCImpl = this;

      private ViewCImpl(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl, View viewParam) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;


      }
    }

    /**
     * Fragment component. It holds its parents, shares the activity's view model factory and
     * creates view-with-fragment builders.
     */
    private static final class FragmentCImpl extends ReaderApplication_HiltComponents.FragmentC {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final FragmentCImpl fragmentCImpl = this;

      private FragmentCImpl(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
          Fragment fragmentParam) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;


      }

      /**
       * Delegates to the activity component, so view models requested from a fragment use the same
       * 43 keys and a new ViewModelCBuilder for the same retained component.
       */
      @Override
      public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        return activityCImpl.getHiltInternalFactoryFactory();
      }

      /**
       * Each call returns a new builder tied to this fragment component and its parents.
       */
      @Override
      public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
        return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
      }
    }

    /**
     * Builder for a view created inside a fragment. It requires the View before build().
     */
    private static final class ViewWithFragmentCBuilder implements ReaderApplication_HiltComponents.ViewWithFragmentC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final FragmentCImpl fragmentCImpl;

      private View view;

      private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
          FragmentCImpl fragmentCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
        this.fragmentCImpl = fragmentCImpl;
      }

      /**
       * Rejects null with a NullPointerException and returns this builder for chaining.
       */
      @Override
      public ViewWithFragmentCBuilder view(View view) {
        this.view = Preconditions.checkNotNull(view);
        return this;
      }

      /**
       * Throws IllegalStateException without a View.
       */
      @Override
      public ReaderApplication_HiltComponents.ViewWithFragmentC build() {
        Preconditions.checkBuilderRequirement(view, View.class);
        return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
      }
    }

    /**
     * View-with-fragment component. It holds its four parents and defines no bindings of its own.
     */
    private static final class ViewWithFragmentCImpl extends ReaderApplication_HiltComponents.ViewWithFragmentC {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final FragmentCImpl fragmentCImpl;

      private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

      private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
          FragmentCImpl fragmentCImpl, View viewParam) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
        this.fragmentCImpl = fragmentCImpl;


      }
    }

    /**
     * One instance per ViewModelCBuilder.build(). It creates view models for the 43 keyed classes
     * from root singletons and its own SavedStateHandle.
     */
    private static final class ViewModelCImpl extends ReaderApplication_HiltComponents.ViewModelC {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl = this;

      /**
       * Passed only to BookReviewsViewModel, HighlightListViewModel and NoteDetailViewModel; the
       * other view models are built without it.
       */
      private final SavedStateHandle savedStateHandle;

      private Provider<BindEmailViewModel> bindEmailViewModelProvider;

      private Provider<BlacklistViewModel> blacklistViewModelProvider;

      private Provider<BookDetailViewModel> bookDetailViewModelProvider;

      private Provider<BookReviewsViewModel> bookReviewsViewModelProvider;

      private Provider<BookSearchViewModel> bookSearchViewModelProvider;

      private Provider<BookshelfViewModel> bookshelfViewModelProvider;

      private Provider<CheckUpdateViewModel> checkUpdateViewModelProvider;

      private Provider<ComposeViewModel> composeViewModelProvider;

      private Provider<ConversationViewModel> conversationViewModelProvider;

      private Provider<DeleteAccountViewModel> deleteAccountViewModelProvider;

      private Provider<EditProfileViewModel> editProfileViewModelProvider;

      private Provider<HelpCenterViewModel> helpCenterViewModelProvider;

      private Provider<HighlightListViewModel> highlightListViewModelProvider;

      private Provider<LexileTestViewModel> lexileTestViewModelProvider;

      private Provider<LibraryViewModel> libraryViewModelProvider;

      private Provider<LoginViewModel> loginViewModelProvider;

      private Provider<MainViewModel> mainViewModelProvider;

      private Provider<MembershipViewModel> membershipViewModelProvider;

      private Provider<MessagesNewViewModel> messagesNewViewModelProvider;

      private Provider<MessagesViewModel> messagesViewModelProvider;

      private Provider<NoteDetailViewModel> noteDetailViewModelProvider;

      private Provider<NotesViewModel> notesViewModelProvider;

      private Provider<OrderHistoryViewModel> orderHistoryViewModelProvider;

      private Provider<PdfReadViewModel> pdfReadViewModelProvider;

      private Provider<PostDetailViewModel> postDetailViewModelProvider;

      private Provider<ProfileViewModel> profileViewModelProvider;

      private Provider<ReaderRouteViewModel> readerRouteViewModelProvider;

      private Provider<ReaderViewModel> readerViewModelProvider;

      private Provider<ReadingPreferencesViewModel> readingPreferencesViewModelProvider;

      private Provider<ReportViewModel> reportViewModelProvider;

      private Provider<ReviewPracticeViewModel> reviewPracticeViewModelProvider;

      private Provider<ReviewsViewModel> reviewsViewModelProvider;

      private Provider<SecurityPreviewViewModel> securityPreviewViewModelProvider;

      private Provider<SettingsPasswordViewModel> settingsPasswordViewModelProvider;

      private Provider<SettingsPhoneViewModel> settingsPhoneViewModelProvider;

      private Provider<SettingsViewModel> settingsViewModelProvider;

      private Provider<SocialViewModel> socialViewModelProvider;

      private Provider<StatsViewModel> statsViewModelProvider;

      private Provider<TopicBlockViewModel> topicBlockViewModelProvider;

      private Provider<UserHomeViewModel> userHomeViewModelProvider;

      private Provider<VocabCenterViewModel> vocabCenterViewModelProvider;

      private Provider<WordDetailViewModel> wordDetailViewModelProvider;

      private Provider<WordSearchViewModel> wordSearchViewModelProvider;

      /**
       * Stores the handle before initialize, so SwitchingProvider cases can read
       * viewModelCImpl.savedStateHandle once get() runs.
       */
      private ViewModelCImpl(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
          ViewModelLifecycle viewModelLifecycleParam) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.savedStateHandle = savedStateHandleParam;
        initialize(savedStateHandleParam, viewModelLifecycleParam);

      }

      /**
       * Creates plain SwitchingProviders with no DoubleCheck, so each get() constructs a new view
       * model. The ids 0 to 42 follow the alphabetical order of these fields.
       */
      @SuppressWarnings("unchecked")
      private void initialize(final SavedStateHandle savedStateHandleParam,
          final ViewModelLifecycle viewModelLifecycleParam) {
        this.bindEmailViewModelProvider = new SwitchingProvider<BindEmailViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
        this.blacklistViewModelProvider = new SwitchingProvider<BlacklistViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
        this.bookDetailViewModelProvider = new SwitchingProvider<BookDetailViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
        this.bookReviewsViewModelProvider = new SwitchingProvider<BookReviewsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
        this.bookSearchViewModelProvider = new SwitchingProvider<BookSearchViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
        this.bookshelfViewModelProvider = new SwitchingProvider<BookshelfViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
        this.checkUpdateViewModelProvider = new SwitchingProvider<CheckUpdateViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
        this.composeViewModelProvider = new SwitchingProvider<ComposeViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
        this.conversationViewModelProvider = new SwitchingProvider<ConversationViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
        this.deleteAccountViewModelProvider = new SwitchingProvider<DeleteAccountViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
        this.editProfileViewModelProvider = new SwitchingProvider<EditProfileViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
        this.helpCenterViewModelProvider = new SwitchingProvider<HelpCenterViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
        this.highlightListViewModelProvider = new SwitchingProvider<HighlightListViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
        this.lexileTestViewModelProvider = new SwitchingProvider<LexileTestViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
        this.libraryViewModelProvider = new SwitchingProvider<LibraryViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
        this.loginViewModelProvider = new SwitchingProvider<LoginViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
        this.mainViewModelProvider = new SwitchingProvider<MainViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
        this.membershipViewModelProvider = new SwitchingProvider<MembershipViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
        this.messagesNewViewModelProvider = new SwitchingProvider<MessagesNewViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
        this.messagesViewModelProvider = new SwitchingProvider<MessagesViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
        this.noteDetailViewModelProvider = new SwitchingProvider<NoteDetailViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
        this.notesViewModelProvider = new SwitchingProvider<NotesViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
        this.orderHistoryViewModelProvider = new SwitchingProvider<OrderHistoryViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
        this.pdfReadViewModelProvider = new SwitchingProvider<PdfReadViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
        this.postDetailViewModelProvider = new SwitchingProvider<PostDetailViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
        this.profileViewModelProvider = new SwitchingProvider<ProfileViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
        this.readerRouteViewModelProvider = new SwitchingProvider<ReaderRouteViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
        this.readerViewModelProvider = new SwitchingProvider<ReaderViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
        this.readingPreferencesViewModelProvider = new SwitchingProvider<ReadingPreferencesViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
        this.reportViewModelProvider = new SwitchingProvider<ReportViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
        this.reviewPracticeViewModelProvider = new SwitchingProvider<ReviewPracticeViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
        this.reviewsViewModelProvider = new SwitchingProvider<ReviewsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
        this.securityPreviewViewModelProvider = new SwitchingProvider<SecurityPreviewViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 32);
        this.settingsPasswordViewModelProvider = new SwitchingProvider<SettingsPasswordViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 33);
        this.settingsPhoneViewModelProvider = new SwitchingProvider<SettingsPhoneViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 34);
        this.settingsViewModelProvider = new SwitchingProvider<SettingsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 35);
        this.socialViewModelProvider = new SwitchingProvider<SocialViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 36);
        this.statsViewModelProvider = new SwitchingProvider<StatsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 37);
        this.topicBlockViewModelProvider = new SwitchingProvider<TopicBlockViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 38);
        this.userHomeViewModelProvider = new SwitchingProvider<UserHomeViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 39);
        this.vocabCenterViewModelProvider = new SwitchingProvider<VocabCenterViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 40);
        this.wordDetailViewModelProvider = new SwitchingProvider<WordDetailViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 41);
        this.wordSearchViewModelProvider = new SwitchingProvider<WordSearchViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 42);
      }

      /**
       * Maps the same 43 class-name keys as getViewModelKeys to these unscoped providers. The raw
       * Provider casts let each typed provider fit the javax.inject.Provider<ViewModel> value
       * type.
       */
      @Override
      public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
        return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(43).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_BindEmailViewModel, ((Provider) bindEmailViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_BlacklistViewModel, ((Provider) blacklistViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_bookdetail_BookDetailViewModel, ((Provider) bookDetailViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_bookreviews_BookReviewsViewModel, ((Provider) bookReviewsViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_library_BookSearchViewModel, ((Provider) bookSearchViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_bookshelf_BookshelfViewModel, ((Provider) bookshelfViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_CheckUpdateViewModel, ((Provider) checkUpdateViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_compose_ComposeViewModel, ((Provider) composeViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_message_ConversationViewModel, ((Provider) conversationViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_DeleteAccountViewModel, ((Provider) deleteAccountViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_profile_EditProfileViewModel, ((Provider) editProfileViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_HelpCenterViewModel, ((Provider) helpCenterViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_highlight_HighlightListViewModel, ((Provider) highlightListViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_lexile_LexileTestViewModel, ((Provider) lexileTestViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_library_LibraryViewModel, ((Provider) libraryViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_login_LoginViewModel, ((Provider) loginViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_MainViewModel, ((Provider) mainViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_membership_MembershipViewModel, ((Provider) membershipViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_messages_MessagesNewViewModel, ((Provider) messagesNewViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_messages_MessagesViewModel, ((Provider) messagesViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_reader_NoteDetailViewModel, ((Provider) noteDetailViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_notes_NotesViewModel, ((Provider) notesViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_orderhistory_OrderHistoryViewModel, ((Provider) orderHistoryViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_reader_PdfReadViewModel, ((Provider) pdfReadViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_postdetail_PostDetailViewModel, ((Provider) postDetailViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_profile_ProfileViewModel, ((Provider) profileViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_reader_ReaderRouteViewModel, ((Provider) readerRouteViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_reader_ReaderViewModel, ((Provider) readerViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_ReadingPreferencesViewModel, ((Provider) readingPreferencesViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_report_ReportViewModel, ((Provider) reportViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_vocabulary_ReviewPracticeViewModel, ((Provider) reviewPracticeViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_reviews_ReviewsViewModel, ((Provider) reviewsViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_SecurityPreviewViewModel, ((Provider) securityPreviewViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_SettingsPasswordViewModel, ((Provider) settingsPasswordViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_SettingsPhoneViewModel, ((Provider) settingsPhoneViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_SettingsViewModel, ((Provider) settingsViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_social_SocialViewModel, ((Provider) socialViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_stats_StatsViewModel, ((Provider) statsViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_settings_TopicBlockViewModel, ((Provider) topicBlockViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_profile_UserHomeViewModel, ((Provider) userHomeViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_vocabulary_VocabCenterViewModel, ((Provider) vocabCenterViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_dictionary_WordDetailViewModel, ((Provider) wordDetailViewModelProvider)).put(LazyClassKeyProvider.com_norbelix_reader_ui_screens_dictionary_WordSearchViewModel, ((Provider) wordSearchViewModelProvider)).build());
      }

      /**
       * Returns an empty map, so no view model in this component takes assisted arguments.
       */
      @Override
      public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        return Collections.<Class<?>, Object>emptyMap();
      }

      /**
       * Same class-name strings as the activity component's table; the keys here and there must
       * match for the maps to agree.
       */
      private static final class LazyClassKeyProvider {
        static String com_norbelix_reader_ui_screens_settings_BindEmailViewModel = "com.norbelix.reader.ui.screens.settings.BindEmailViewModel";

        static String com_norbelix_reader_ui_screens_settings_BlacklistViewModel = "com.norbelix.reader.ui.screens.settings.BlacklistViewModel";

        static String com_norbelix_reader_ui_screens_bookdetail_BookDetailViewModel = "com.norbelix.reader.ui.screens.bookdetail.BookDetailViewModel";

        static String com_norbelix_reader_ui_screens_bookreviews_BookReviewsViewModel = "com.norbelix.reader.ui.screens.bookreviews.BookReviewsViewModel";

        static String com_norbelix_reader_ui_screens_library_BookSearchViewModel = "com.norbelix.reader.ui.screens.library.BookSearchViewModel";

        static String com_norbelix_reader_ui_screens_bookshelf_BookshelfViewModel = "com.norbelix.reader.ui.screens.bookshelf.BookshelfViewModel";

        static String com_norbelix_reader_ui_screens_settings_CheckUpdateViewModel = "com.norbelix.reader.ui.screens.settings.CheckUpdateViewModel";

        static String com_norbelix_reader_ui_screens_compose_ComposeViewModel = "com.norbelix.reader.ui.screens.compose.ComposeViewModel";

        static String com_norbelix_reader_ui_screens_message_ConversationViewModel = "com.norbelix.reader.ui.screens.message.ConversationViewModel";

        static String com_norbelix_reader_ui_screens_settings_DeleteAccountViewModel = "com.norbelix.reader.ui.screens.settings.DeleteAccountViewModel";

        static String com_norbelix_reader_ui_screens_profile_EditProfileViewModel = "com.norbelix.reader.ui.screens.profile.EditProfileViewModel";

        static String com_norbelix_reader_ui_screens_settings_HelpCenterViewModel = "com.norbelix.reader.ui.screens.settings.HelpCenterViewModel";

        static String com_norbelix_reader_ui_screens_highlight_HighlightListViewModel = "com.norbelix.reader.ui.screens.highlight.HighlightListViewModel";

        static String com_norbelix_reader_ui_screens_lexile_LexileTestViewModel = "com.norbelix.reader.ui.screens.lexile.LexileTestViewModel";

        static String com_norbelix_reader_ui_screens_library_LibraryViewModel = "com.norbelix.reader.ui.screens.library.LibraryViewModel";

        static String com_norbelix_reader_ui_screens_login_LoginViewModel = "com.norbelix.reader.ui.screens.login.LoginViewModel";

        static String com_norbelix_reader_ui_MainViewModel = "com.norbelix.reader.ui.MainViewModel";

        static String com_norbelix_reader_ui_screens_membership_MembershipViewModel = "com.norbelix.reader.ui.screens.membership.MembershipViewModel";

        static String com_norbelix_reader_ui_screens_messages_MessagesNewViewModel = "com.norbelix.reader.ui.screens.messages.MessagesNewViewModel";

        static String com_norbelix_reader_ui_screens_messages_MessagesViewModel = "com.norbelix.reader.ui.screens.messages.MessagesViewModel";

        static String com_norbelix_reader_ui_screens_reader_NoteDetailViewModel = "com.norbelix.reader.ui.screens.reader.NoteDetailViewModel";

        static String com_norbelix_reader_ui_screens_notes_NotesViewModel = "com.norbelix.reader.ui.screens.notes.NotesViewModel";

        static String com_norbelix_reader_ui_screens_orderhistory_OrderHistoryViewModel = "com.norbelix.reader.ui.screens.orderhistory.OrderHistoryViewModel";

        static String com_norbelix_reader_ui_screens_reader_PdfReadViewModel = "com.norbelix.reader.ui.screens.reader.PdfReadViewModel";

        static String com_norbelix_reader_ui_screens_postdetail_PostDetailViewModel = "com.norbelix.reader.ui.screens.postdetail.PostDetailViewModel";

        static String com_norbelix_reader_ui_screens_profile_ProfileViewModel = "com.norbelix.reader.ui.screens.profile.ProfileViewModel";

        static String com_norbelix_reader_ui_screens_reader_ReaderRouteViewModel = "com.norbelix.reader.ui.screens.reader.ReaderRouteViewModel";

        static String com_norbelix_reader_ui_screens_reader_ReaderViewModel = "com.norbelix.reader.ui.screens.reader.ReaderViewModel";

        static String com_norbelix_reader_ui_screens_settings_ReadingPreferencesViewModel = "com.norbelix.reader.ui.screens.settings.ReadingPreferencesViewModel";

        static String com_norbelix_reader_ui_screens_report_ReportViewModel = "com.norbelix.reader.ui.screens.report.ReportViewModel";

        static String com_norbelix_reader_ui_screens_vocabulary_ReviewPracticeViewModel = "com.norbelix.reader.ui.screens.vocabulary.ReviewPracticeViewModel";

        static String com_norbelix_reader_ui_screens_reviews_ReviewsViewModel = "com.norbelix.reader.ui.screens.reviews.ReviewsViewModel";

        static String com_norbelix_reader_ui_screens_settings_SecurityPreviewViewModel = "com.norbelix.reader.ui.screens.settings.SecurityPreviewViewModel";

        static String com_norbelix_reader_ui_screens_settings_SettingsPasswordViewModel = "com.norbelix.reader.ui.screens.settings.SettingsPasswordViewModel";

        static String com_norbelix_reader_ui_screens_settings_SettingsPhoneViewModel = "com.norbelix.reader.ui.screens.settings.SettingsPhoneViewModel";

        static String com_norbelix_reader_ui_screens_settings_SettingsViewModel = "com.norbelix.reader.ui.screens.settings.SettingsViewModel";

        static String com_norbelix_reader_ui_screens_social_SocialViewModel = "com.norbelix.reader.ui.screens.social.SocialViewModel";

        static String com_norbelix_reader_ui_screens_stats_StatsViewModel = "com.norbelix.reader.ui.screens.stats.StatsViewModel";

        static String com_norbelix_reader_ui_screens_settings_TopicBlockViewModel = "com.norbelix.reader.ui.screens.settings.TopicBlockViewModel";

        static String com_norbelix_reader_ui_screens_profile_UserHomeViewModel = "com.norbelix.reader.ui.screens.profile.UserHomeViewModel";

        static String com_norbelix_reader_ui_screens_vocabulary_VocabCenterViewModel = "com.norbelix.reader.ui.screens.vocabulary.VocabCenterViewModel";

        static String com_norbelix_reader_ui_screens_dictionary_WordDetailViewModel = "com.norbelix.reader.ui.screens.dictionary.WordDetailViewModel";

        static String com_norbelix_reader_ui_screens_dictionary_WordSearchViewModel = "com.norbelix.reader.ui.screens.dictionary.WordSearchViewModel";

        BindEmailViewModel com_norbelix_reader_ui_screens_settings_BindEmailViewModel2;

        BlacklistViewModel com_norbelix_reader_ui_screens_settings_BlacklistViewModel2;

        BookDetailViewModel com_norbelix_reader_ui_screens_bookdetail_BookDetailViewModel2;

        BookReviewsViewModel com_norbelix_reader_ui_screens_bookreviews_BookReviewsViewModel2;

        BookSearchViewModel com_norbelix_reader_ui_screens_library_BookSearchViewModel2;

        BookshelfViewModel com_norbelix_reader_ui_screens_bookshelf_BookshelfViewModel2;

        CheckUpdateViewModel com_norbelix_reader_ui_screens_settings_CheckUpdateViewModel2;

        ComposeViewModel com_norbelix_reader_ui_screens_compose_ComposeViewModel2;

        ConversationViewModel com_norbelix_reader_ui_screens_message_ConversationViewModel2;

        DeleteAccountViewModel com_norbelix_reader_ui_screens_settings_DeleteAccountViewModel2;

        EditProfileViewModel com_norbelix_reader_ui_screens_profile_EditProfileViewModel2;

        HelpCenterViewModel com_norbelix_reader_ui_screens_settings_HelpCenterViewModel2;

        HighlightListViewModel com_norbelix_reader_ui_screens_highlight_HighlightListViewModel2;

        LexileTestViewModel com_norbelix_reader_ui_screens_lexile_LexileTestViewModel2;

        LibraryViewModel com_norbelix_reader_ui_screens_library_LibraryViewModel2;

        LoginViewModel com_norbelix_reader_ui_screens_login_LoginViewModel2;

        MainViewModel com_norbelix_reader_ui_MainViewModel2;

        MembershipViewModel com_norbelix_reader_ui_screens_membership_MembershipViewModel2;

        MessagesNewViewModel com_norbelix_reader_ui_screens_messages_MessagesNewViewModel2;

        MessagesViewModel com_norbelix_reader_ui_screens_messages_MessagesViewModel2;

        NoteDetailViewModel com_norbelix_reader_ui_screens_reader_NoteDetailViewModel2;

        NotesViewModel com_norbelix_reader_ui_screens_notes_NotesViewModel2;

        OrderHistoryViewModel com_norbelix_reader_ui_screens_orderhistory_OrderHistoryViewModel2;

        PdfReadViewModel com_norbelix_reader_ui_screens_reader_PdfReadViewModel2;

        PostDetailViewModel com_norbelix_reader_ui_screens_postdetail_PostDetailViewModel2;

        ProfileViewModel com_norbelix_reader_ui_screens_profile_ProfileViewModel2;

        ReaderRouteViewModel com_norbelix_reader_ui_screens_reader_ReaderRouteViewModel2;

        ReaderViewModel com_norbelix_reader_ui_screens_reader_ReaderViewModel2;

        ReadingPreferencesViewModel com_norbelix_reader_ui_screens_settings_ReadingPreferencesViewModel2;

        ReportViewModel com_norbelix_reader_ui_screens_report_ReportViewModel2;

        ReviewPracticeViewModel com_norbelix_reader_ui_screens_vocabulary_ReviewPracticeViewModel2;

        ReviewsViewModel com_norbelix_reader_ui_screens_reviews_ReviewsViewModel2;

        SecurityPreviewViewModel com_norbelix_reader_ui_screens_settings_SecurityPreviewViewModel2;

        SettingsPasswordViewModel com_norbelix_reader_ui_screens_settings_SettingsPasswordViewModel2;

        SettingsPhoneViewModel com_norbelix_reader_ui_screens_settings_SettingsPhoneViewModel2;

        SettingsViewModel com_norbelix_reader_ui_screens_settings_SettingsViewModel2;

        SocialViewModel com_norbelix_reader_ui_screens_social_SocialViewModel2;

        StatsViewModel com_norbelix_reader_ui_screens_stats_StatsViewModel2;

        TopicBlockViewModel com_norbelix_reader_ui_screens_settings_TopicBlockViewModel2;

        UserHomeViewModel com_norbelix_reader_ui_screens_profile_UserHomeViewModel2;

        VocabCenterViewModel com_norbelix_reader_ui_screens_vocabulary_VocabCenterViewModel2;

        WordDetailViewModel com_norbelix_reader_ui_screens_dictionary_WordDetailViewModel2;

        WordSearchViewModel com_norbelix_reader_ui_screens_dictionary_WordSearchViewModel2;
      }

      /**
       * View model switch. Each case builds a new instance from root singletons, the DAO helpers
       * and this component's SavedStateHandle.
       */
      private static final class SwitchingProvider<T> implements Provider<T> {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ViewModelCImpl viewModelCImpl;

        private final int id;

        SwitchingProvider(SingletonCImpl singletonCImpl,
            ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
          this.singletonCImpl = singletonCImpl;
          this.activityRetainedCImpl = activityRetainedCImpl;
          this.viewModelCImpl = viewModelCImpl;
          this.id = id;
        }

        /**
         * The cast relies on initialize pairing each id with the matching view model type; a
         * mismatch would surface at the caller as a ClassCastException.
         */
        @SuppressWarnings("unchecked")
        @Override
        public T get() {
          switch (id) {
            // Takes no constructor arguments.
            case 0: // com.norbelix.reader.ui.screens.settings.BindEmailViewModel 
            return (T) new BindEmailViewModel();

            // Depends only on ReportRepository.
            case 1: // com.norbelix.reader.ui.screens.settings.BlacklistViewModel 
            return (T) new BlacklistViewModel(singletonCImpl.reportRepositoryProvider.get());

            // Combines the main BookApi and UserApi with preferences.
            case 2: // com.norbelix.reader.ui.screens.bookdetail.BookDetailViewModel 
            return (T) new BookDetailViewModel(singletonCImpl.provideBookApiProvider.get(), singletonCImpl.provideUserApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

            // Receives this component's SavedStateHandle along with the main UserApi.
            case 3: // com.norbelix.reader.ui.screens.bookreviews.BookReviewsViewModel 
            return (T) new BookReviewsViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.provideUserApiProvider.get());

            // Shares the cached BookRepository and SearchHistoryRepository with other view models.
            case 4: // com.norbelix.reader.ui.screens.library.BookSearchViewModel 
            return (T) new BookSearchViewModel(singletonCImpl.provideBookRepositoryProvider.get(), singletonCImpl.provideSearchHistoryRepositoryProvider.get());

            // Takes nine arguments, including all four import services. A first request can
            // therefore build both the main and the PDF network stacks and the AppDatabase.
            case 5: // com.norbelix.reader.ui.screens.bookshelf.BookshelfViewModel 
            return (T) new BookshelfViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideUserApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.provideUserShelfRepositoryProvider.get(), singletonCImpl.provideEpubImportServiceProvider.get(), singletonCImpl.providePdfImportServiceProvider.get(), singletonCImpl.pdfCloudReflowImportServiceProvider.get(), singletonCImpl.txtImportServiceProvider.get(), singletonCImpl.userShelfBookDao());

            // Combines the cached version-check manager with preferences.
            case 6: // com.norbelix.reader.ui.screens.settings.CheckUpdateViewModel 
            return (T) new CheckUpdateViewModel(singletonCImpl.provideAppVersionCheckManagerProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

            // Also receives the main OkHttpClient itself and the Context, besides the two APIs.
            case 7: // com.norbelix.reader.ui.screens.compose.ComposeViewModel 
            return (T) new ComposeViewModel(singletonCImpl.provideUserApiProvider.get(), singletonCImpl.provideBookApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.provideOkHttpClientProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

            // Receives the Json instance directly, not a provider.
            case 8: // com.norbelix.reader.ui.screens.message.ConversationViewModel 
            return (T) new ConversationViewModel(singletonCImpl.provideUserApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.reportRepositoryProvider.get(), singletonCImpl.provideJsonProvider.get());

            // Shares the cached AuthRepository with the login and profile view models.
            case 9: // com.norbelix.reader.ui.screens.settings.DeleteAccountViewModel 
            return (T) new DeleteAccountViewModel(singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.provideUserApiProvider.get(), singletonCImpl.authRepositoryProvider.get());

            // Receives the Json Provider itself rather than a Json. Each lookup through it returns
            // the same cached instance, but the lookup can be delayed until first use.
            case 10: // com.norbelix.reader.ui.screens.profile.EditProfileViewModel 
            return (T) new EditProfileViewModel(singletonCImpl.provideUserApiProvider.get(), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.provideJsonProvider);

            // Depends only on FeedbackRepository.
            case 11: // com.norbelix.reader.ui.screens.settings.HelpCenterViewModel 
            return (T) new HelpCenterViewModel(singletonCImpl.feedbackRepositoryProvider.get());

            // Receives this component's SavedStateHandle plus HighlightRepository and preferences.
            case 12: // com.norbelix.reader.ui.screens.highlight.HighlightListViewModel 
            return (T) new HighlightListViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.provideHighlightRepositoryProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

            // Combines the Context, LexileRepository and preferences.
            case 13: // com.norbelix.reader.ui.screens.lexile.LexileTestViewModel 
            return (T) new LexileTestViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.lexileRepositoryProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

            // Takes seven arguments, including RemoteConfig and LexileRepository, and the
            // LibraryBookDao lookup.
            case 14: // com.norbelix.reader.ui.screens.library.LibraryViewModel 
            return (T) new LibraryViewModel(singletonCImpl.provideBookRepositoryProvider.get(), singletonCImpl.libraryBookDao(), singletonCImpl.provideUserShelfRepositoryProvider.get(), singletonCImpl.providePostRepositoryProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.remoteConfigProvider.get(), singletonCImpl.lexileRepositoryProvider.get());

            // Like EditProfileViewModel, it receives the Json Provider rather than a Json
            // instance.
            case 15: // com.norbelix.reader.ui.screens.login.LoginViewModel 
            return (T) new LoginViewModel(singletonCImpl.provideUserApiProvider.get(), singletonCImpl.provideSmsApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.provideBookRepositoryProvider.get(), singletonCImpl.provideJsonProvider);

            // Takes ten arguments. Creating it resolves MessageSyncBootstrap, so the message
            // repository, WebSocket client, upload scheduler and version-check manager are built
            // if they are not already cached.
            case 16: // com.norbelix.reader.ui.MainViewModel 
            return (T) new MainViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.provideBookRepositoryProvider.get(), singletonCImpl.sessionDao(), singletonCImpl.provideReviewModeManagerProvider.get(), singletonCImpl.privacyManagerProvider.get(), singletonCImpl.messageSyncBootstrapProvider.get(), singletonCImpl.lexileRepositoryProvider.get(), singletonCImpl.cloudUploadSchedulerProvider.get(), singletonCImpl.provideAppVersionCheckManagerProvider.get());

            // Combines VipRepository with preferences.
            case 17: // com.norbelix.reader.ui.screens.membership.MembershipViewModel 
            return (T) new MembershipViewModel(singletonCImpl.vipRepositoryProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

            // Gets two DAO lookups plus the same cached repository and WebSocket client that the
            // bootstrap uses.
            case 18: // com.norbelix.reader.ui.screens.messages.MessagesNewViewModel 
            return (T) new MessagesNewViewModel(singletonCImpl.messageDao(), singletonCImpl.sessionDao(), singletonCImpl.messageSyncRepositoryProvider.get(), singletonCImpl.provideWebSocketClientProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

            // Shares the cached MessageSyncRepository with the other messaging consumers.
            case 19: // com.norbelix.reader.ui.screens.messages.MessagesViewModel 
            return (T) new MessagesViewModel(singletonCImpl.messageDao(), singletonCImpl.messageSyncRepositoryProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.provideJsonProvider.get());

            // Receives this component's SavedStateHandle plus the sentence comment API and
            // TopicBlockRepository.
            case 20: // com.norbelix.reader.ui.screens.reader.NoteDetailViewModel 
            return (T) new NoteDetailViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.provideSentenceCommentApiProvider.get(), singletonCImpl.topicBlockRepositoryProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

            // Depends only on SentenceCommentApi.
            case 21: // com.norbelix.reader.ui.screens.notes.NotesViewModel 
            return (T) new NotesViewModel(singletonCImpl.provideSentenceCommentApiProvider.get());

            // Combines VipRepository with preferences.
            case 22: // com.norbelix.reader.ui.screens.orderhistory.OrderHistoryViewModel 
            return (T) new OrderHistoryViewModel(singletonCImpl.vipRepositoryProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

            // Takes nine arguments, including the PDF repository, both dictionary repositories,
            // AiStreamingRepository and two DAO lookups.
            case 23: // com.norbelix.reader.ui.screens.reader.PdfReadViewModel 
            return (T) new PdfReadViewModel(singletonCImpl.pdfRepositoryProvider.get(), singletonCImpl.readingProgressDao(), singletonCImpl.provideHighlightRepositoryProvider.get(), singletonCImpl.highlightDao(), singletonCImpl.unifiedDictionaryRepositoryProvider.get(), singletonCImpl.remoteDictionaryRepositoryProvider.get(), singletonCImpl.aiStreamingRepositoryProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.remoteConfigProvider.get());

            // Also receives the main OkHttpClient itself and the Context.
            case 24: // com.norbelix.reader.ui.screens.postdetail.PostDetailViewModel 
            return (T) new PostDetailViewModel(singletonCImpl.provideUserApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.reportRepositoryProvider.get(), singletonCImpl.topicBlockRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

            // Shares UserRepository, AuthRepository and LexileRepository with other view models.
            case 25: // com.norbelix.reader.ui.screens.profile.ProfileViewModel 
            return (T) new ProfileViewModel(singletonCImpl.userRepositoryProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.lexileRepositoryProvider.get());

            // Depends only on a UserShelfBookDao lookup.
            case 26: // com.norbelix.reader.ui.screens.reader.ReaderRouteViewModel 
            return (T) new ReaderRouteViewModel(singletonCImpl.userShelfBookDao());

            // Takes eighteen arguments. The order must match the constructor, and several
            // arguments share a type family, such as the two dictionary repositories and the
            // HighlightRepository alongside the HighlightDao.
            case 27: // com.norbelix.reader.ui.screens.reader.ReaderViewModel 
            return (T) new ReaderViewModel(singletonCImpl.provideBookApiProvider.get(), singletonCImpl.provideUserApiProvider.get(), singletonCImpl.provideDictionaryApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.provideBookRepositoryProvider.get(), singletonCImpl.unifiedDictionaryRepositoryProvider.get(), singletonCImpl.remoteDictionaryRepositoryProvider.get(), singletonCImpl.provideSearchResultCacheProvider.get(), singletonCImpl.ttsManagerProvider.get(), singletonCImpl.readingProgressDao(), singletonCImpl.aiStreamingRepositoryProvider.get(), singletonCImpl.provideSentenceAnalysisApiProvider.get(), singletonCImpl.provideSentenceCommentApiProvider.get(), singletonCImpl.vipRepositoryProvider.get(), singletonCImpl.provideHighlightRepositoryProvider.get(), singletonCImpl.highlightDao(), singletonCImpl.remoteConfigProvider.get(), singletonCImpl.messageSyncRepositoryProvider.get());

            // Depends only on preferences.
            case 28: // com.norbelix.reader.ui.screens.settings.ReadingPreferencesViewModel 
            return (T) new ReadingPreferencesViewModel(singletonCImpl.preferencesDataStoreProvider.get());

            // Depends only on ReportRepository.
            case 29: // com.norbelix.reader.ui.screens.report.ReportViewModel 
            return (T) new ReportViewModel(singletonCImpl.reportRepositoryProvider.get());

            // Shares the TtsManager and the dictionary repository with the word detail screen.
            case 30: // com.norbelix.reader.ui.screens.vocabulary.ReviewPracticeViewModel 
            return (T) new ReviewPracticeViewModel(singletonCImpl.provideUserApiProvider.get(), singletonCImpl.provideBookApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.unifiedDictionaryRepositoryProvider.get(), singletonCImpl.ttsManagerProvider.get());

            // Combines the main UserApi with preferences.
            case 31: // com.norbelix.reader.ui.screens.reviews.ReviewsViewModel 
            return (T) new ReviewsViewModel(singletonCImpl.provideUserApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

            // Depends only on preferences.
            case 32: // com.norbelix.reader.ui.screens.settings.SecurityPreviewViewModel 
            return (T) new SecurityPreviewViewModel(singletonCImpl.preferencesDataStoreProvider.get());

            // Combines UserRepository with preferences.
            case 33: // com.norbelix.reader.ui.screens.settings.SettingsPasswordViewModel 
            return (T) new SettingsPasswordViewModel(singletonCImpl.userRepositoryProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

            // Combines preferences, SmsApi and the main UserApi.
            case 34: // com.norbelix.reader.ui.screens.settings.SettingsPhoneViewModel 
            return (T) new SettingsPhoneViewModel(singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.provideSmsApiProvider.get(), singletonCImpl.provideUserApiProvider.get());

            // Depends only on preferences.
            case 35: // com.norbelix.reader.ui.screens.settings.SettingsViewModel 
            return (T) new SettingsViewModel(singletonCImpl.preferencesDataStoreProvider.get());

            // Shares PostRepository and ReportRepository with other view models.
            case 36: // com.norbelix.reader.ui.screens.social.SocialViewModel 
            return (T) new SocialViewModel(singletonCImpl.provideUserApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.providePostRepositoryProvider.get(), singletonCImpl.reportRepositoryProvider.get());

            // Combines the main UserApi with preferences.
            case 37: // com.norbelix.reader.ui.screens.stats.StatsViewModel 
            return (T) new StatsViewModel(singletonCImpl.provideUserApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get());

            // Depends only on TopicBlockRepository.
            case 38: // com.norbelix.reader.ui.screens.settings.TopicBlockViewModel 
            return (T) new TopicBlockViewModel(singletonCImpl.topicBlockRepositoryProvider.get());

            // Receives the Json instance directly, together with a UserDao lookup and both
            // user-related repositories.
            case 39: // com.norbelix.reader.ui.screens.profile.UserHomeViewModel 
            return (T) new UserHomeViewModel(singletonCImpl.provideUserApiProvider.get(), singletonCImpl.userDao(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.reportRepositoryProvider.get(), singletonCImpl.provideJsonProvider.get());

            // Gets VocabularyRepository, which is provided by DatabaseModule.
            case 40: // com.norbelix.reader.ui.screens.vocabulary.VocabCenterViewModel 
            return (T) new VocabCenterViewModel(singletonCImpl.provideUserApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.provideVocabularyRepositoryProvider.get());

            // Shares the unified and remote dictionary repositories and the TtsManager with the
            // reader.
            case 41: // com.norbelix.reader.ui.screens.dictionary.WordDetailViewModel 
            return (T) new WordDetailViewModel(singletonCImpl.unifiedDictionaryRepositoryProvider.get(), singletonCImpl.remoteDictionaryRepositoryProvider.get(), singletonCImpl.provideUserApiProvider.get(), singletonCImpl.preferencesDataStoreProvider.get(), singletonCImpl.ttsManagerProvider.get());

            // Combines the unified dictionary repository with search history.
            case 42: // com.norbelix.reader.ui.screens.dictionary.WordSearchViewModel 
            return (T) new WordSearchViewModel(singletonCImpl.unifiedDictionaryRepositoryProvider.get(), singletonCImpl.provideSearchHistoryRepositoryProvider.get());

            // Reached only if an id outside 0 to 42 was used; the AssertionError carries the bad
            // id.
            default: throw new AssertionError(id);
          }
        }
      }
    }
  }

  /**
   * Builder for a service component. It requires the Service before build().
   */
  private static final class ServiceCBuilder implements ReaderApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * Rejects null with a NullPointerException and returns this builder for chaining.
     */
    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    /**
     * Throws IllegalStateException without a Service; otherwise creates a new service component.
     */
    @Override
    public ReaderApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Service component. It holds the root and defines no bindings of its own.
   */
  private static final class ServiceCImpl extends ReaderApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }
}
