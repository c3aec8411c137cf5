/*
 * Assembles MainViewModel for Dagger from ten dependencies, among them an application Context,
 * preferences storage, BookRepository, SessionDao, MessageSyncBootstrap, LexileRepository,
 * CloudUploadScheduler and AppVersionCheckManager. The factory keeps one provider per dependency.
 * get pulls every one of them and forwards the results through newInstance to the view model
 * constructor. newInstance also lets callers build the view model from values they already hold.
 */
package com.norbelix.reader.ui;

import android.content.Context;

import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.local.db.SessionDao;
import com.norbelix.reader.data.repository.AppVersionCheckManager;
import com.norbelix.reader.data.repository.BookRepository;
import com.norbelix.reader.data.repository.LexileRepository;
import com.norbelix.reader.data.repository.ReviewModeManager;
import com.norbelix.reader.startup.MessageSyncBootstrap;
import com.norbelix.reader.util.PrivacyManager;
import com.norbelix.reader.work.CloudUploadScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  /**
   * Supplies the Context handed to the view model as appContext. The factory passes on whatever
   * Context this provider yields without checking its type or lifetime.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<BookRepository> bookRepositoryProvider;

  private final Provider<SessionDao> sessionDaoProvider;

  private final Provider<ReviewModeManager> reviewModeManagerProvider;

  private final Provider<PrivacyManager> privacyManagerProvider;

  private final Provider<MessageSyncBootstrap> messageSyncBootstrapProvider;

  private final Provider<LexileRepository> lexileRepositoryProvider;

  private final Provider<CloudUploadScheduler> cloudUploadSchedulerProvider;

  private final Provider<AppVersionCheckManager> appVersionCheckManagerProvider;

  /**
   * Stores the ten providers without calling them, so no dependency is built until get runs; each
   * field is final and assigned only here.
   */
  public MainViewModel_Factory(Provider<Context> appContextProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<BookRepository> bookRepositoryProvider, Provider<SessionDao> sessionDaoProvider,
      Provider<ReviewModeManager> reviewModeManagerProvider,
      Provider<PrivacyManager> privacyManagerProvider,
      Provider<MessageSyncBootstrap> messageSyncBootstrapProvider,
      Provider<LexileRepository> lexileRepositoryProvider,
      Provider<CloudUploadScheduler> cloudUploadSchedulerProvider,
      Provider<AppVersionCheckManager> appVersionCheckManagerProvider) {
    this.appContextProvider = appContextProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.bookRepositoryProvider = bookRepositoryProvider;
    this.sessionDaoProvider = sessionDaoProvider;
    this.reviewModeManagerProvider = reviewModeManagerProvider;
    this.privacyManagerProvider = privacyManagerProvider;
    this.messageSyncBootstrapProvider = messageSyncBootstrapProvider;
    this.lexileRepositoryProvider = lexileRepositoryProvider;
    this.cloudUploadSchedulerProvider = cloudUploadSchedulerProvider;
    this.appVersionCheckManagerProvider = appVersionCheckManagerProvider;
  }

  @Override
  public MainViewModel get() {
    // Calls all ten providers on every request, in parameter order, and returns a new
    // MainViewModel each time. Any change to the view model constructor's signature has to be
    // mirrored here, in create and in newInstance.
    return newInstance(appContextProvider.get(), preferencesDataStoreProvider.get(), bookRepositoryProvider.get(), sessionDaoProvider.get(), reviewModeManagerProvider.get(), privacyManagerProvider.get(), messageSyncBootstrapProvider.get(), lexileRepositoryProvider.get(), cloudUploadSchedulerProvider.get(), appVersionCheckManagerProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same providers in the same order.
   */
  public static MainViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<BookRepository> bookRepositoryProvider, Provider<SessionDao> sessionDaoProvider,
      Provider<ReviewModeManager> reviewModeManagerProvider,
      Provider<PrivacyManager> privacyManagerProvider,
      Provider<MessageSyncBootstrap> messageSyncBootstrapProvider,
      Provider<LexileRepository> lexileRepositoryProvider,
      Provider<CloudUploadScheduler> cloudUploadSchedulerProvider,
      Provider<AppVersionCheckManager> appVersionCheckManagerProvider) {
    return new MainViewModel_Factory(appContextProvider, preferencesDataStoreProvider, bookRepositoryProvider, sessionDaoProvider, reviewModeManagerProvider, privacyManagerProvider, messageSyncBootstrapProvider, lexileRepositoryProvider, cloudUploadSchedulerProvider, appVersionCheckManagerProvider);
  }

  public static MainViewModel newInstance(Context appContext,
      PreferencesDataStore preferencesDataStore, BookRepository bookRepository,
      SessionDao sessionDao, ReviewModeManager reviewModeManager, PrivacyManager privacyManager,
      MessageSyncBootstrap messageSyncBootstrap, LexileRepository lexileRepository,
      CloudUploadScheduler cloudUploadScheduler, AppVersionCheckManager appVersionCheckManager) {
    // The view model receives the dependencies exactly as resolved. For example, if SessionDao's
    // provider throws, no MainViewModel is built and the exception reaches the caller of get.
    return new MainViewModel(appContext, preferencesDataStore, bookRepository, sessionDao, reviewModeManager, privacyManager, messageSyncBootstrap, lexileRepository, cloudUploadScheduler, appVersionCheckManager);
  }
}
