/*
 * Builds UserHomeViewModel instances for Dagger from six held providers: the user API, the user
 * DAO, the preferences store, the user repository, the report repository and a kotlinx Json. get()
 * resolves every provider, Json included, and forwards the values to the static newInstance, which
 * is the only place the constructor is called. create() wraps a set of providers in a new factory,
 * and all entry points take the dependencies in the same positional order.
 */
package com.norbelix.reader.ui.screens.profile;

import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.local.db.UserDao;
import com.norbelix.reader.data.repository.ReportRepository;
import com.norbelix.reader.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class UserHomeViewModel_Factory implements Factory<UserHomeViewModel> {
  private final Provider<UserApi> userApiProvider;

  private final Provider<UserDao> userDaoProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ReportRepository> reportRepositoryProvider;

  private final Provider<Json> jsonProvider;

  /**
   * Stores the providers without calling them, so building a factory has no side effects on the
   * dependencies.
   */
  public UserHomeViewModel_Factory(Provider<UserApi> userApiProvider,
      Provider<UserDao> userDaoProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ReportRepository> reportRepositoryProvider, Provider<Json> jsonProvider) {
    this.userApiProvider = userApiProvider;
    this.userDaoProvider = userDaoProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.reportRepositoryProvider = reportRepositoryProvider;
    this.jsonProvider = jsonProvider;
  }

  /**
   * Unlike the edit-profile factory, this one resolves Json eagerly, so the view model receives a
   * Json instance. Arguments are evaluated left to right, and an exception from an earlier
   * provider prevents later ones from being called.
   */
  @Override
  public UserHomeViewModel get() {
    return newInstance(userApiProvider.get(), userDaoProvider.get(), preferencesDataStoreProvider.get(), userRepositoryProvider.get(), reportRepositoryProvider.get(), jsonProvider.get());
  }

  /**
   * Returns a new factory each time; two calls with the same providers yield distinct factory
   * objects.
   */
  public static UserHomeViewModel_Factory create(Provider<UserApi> userApiProvider,
      Provider<UserDao> userDaoProvider, Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ReportRepository> reportRepositoryProvider, Provider<Json> jsonProvider) {
    return new UserHomeViewModel_Factory(userApiProvider, userDaoProvider, preferencesDataStoreProvider, userRepositoryProvider, reportRepositoryProvider, jsonProvider);
  }

  /**
   * Direct constructor path for callers with resolved dependencies; the six arguments must follow
   * the view model constructor's order.
   */
  public static UserHomeViewModel newInstance(UserApi userApi, UserDao userDao,
      PreferencesDataStore preferencesDataStore, UserRepository userRepository,
      ReportRepository reportRepository, Json json) {
    return new UserHomeViewModel(userApi, userDao, preferencesDataStore, userRepository, reportRepository, json);
  }
}
