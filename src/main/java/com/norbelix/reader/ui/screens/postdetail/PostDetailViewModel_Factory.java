/*
 * Builds PostDetailViewModel instances for Dagger from six held providers: the user API,
 * preferences store, OkHttp client, report repository, topic-block repository and an Android
 * Context. get() resolves every provider and forwards the results to the static newInstance, which
 * is the only constructor call in the class. create() wraps a set of providers in a new factory,
 * and the constructor and both static methods take their arguments in the same fixed order as the
 * view model's constructor.
 */
package com.norbelix.reader.ui.screens.postdetail;

import android.content.Context;

import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.ReportRepository;
import com.norbelix.reader.data.repository.TopicBlockRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class PostDetailViewModel_Factory implements Factory<PostDetailViewModel> {
  private final Provider<UserApi> userApiProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<ReportRepository> reportRepositoryProvider;

  private final Provider<TopicBlockRepository> topicBlockRepositoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * Only stores the providers; nothing is resolved until get() is called, so building the factory
   * does not create any dependency.
   */
  public PostDetailViewModel_Factory(Provider<UserApi> userApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ReportRepository> reportRepositoryProvider,
      Provider<TopicBlockRepository> topicBlockRepositoryProvider,
      Provider<Context> contextProvider) {
    this.userApiProvider = userApiProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.reportRepositoryProvider = reportRepositoryProvider;
    this.topicBlockRepositoryProvider = topicBlockRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Java evaluates the arguments left to right, so the providers are resolved in declaration
   * order, from the user API to the Context. A provider that throws stops construction before any
   * later provider is called.
   */
  @Override
  public PostDetailViewModel get() {
    return newInstance(userApiProvider.get(), preferencesDataStoreProvider.get(), okHttpClientProvider.get(), reportRepositoryProvider.get(), topicBlockRepositoryProvider.get(), contextProvider.get());
  }

  /**
   * Static entry used to obtain a factory. Each call returns a new instance, because no factory is
   * cached here.
   */
  public static PostDetailViewModel_Factory create(Provider<UserApi> userApiProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ReportRepository> reportRepositoryProvider,
      Provider<TopicBlockRepository> topicBlockRepositoryProvider,
      Provider<Context> contextProvider) {
    return new PostDetailViewModel_Factory(userApiProvider, preferencesDataStoreProvider, okHttpClientProvider, reportRepositoryProvider, topicBlockRepositoryProvider, contextProvider);
  }

  /**
   * Six arguments in a fixed positional order. Reordering them here without matching the
   * PostDetailViewModel constructor would fail only where types differ.
   */
  public static PostDetailViewModel newInstance(UserApi userApi,
      PreferencesDataStore preferencesDataStore, OkHttpClient okHttpClient,
      ReportRepository reportRepository, TopicBlockRepository topicBlockRepository, Context context) {
    return new PostDetailViewModel(userApi, preferencesDataStore, okHttpClient, reportRepository, topicBlockRepository, context);
  }
}
