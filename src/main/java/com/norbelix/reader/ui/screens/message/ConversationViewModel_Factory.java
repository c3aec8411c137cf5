/*
 * Builds ConversationViewModel instances for Dagger. It holds one Provider for each constructor
 * dependency, and each get() pulls a value from every provider and passes them, in constructor
 * order, to newInstance. The static create() wraps a set of providers in a new factory.
 * newInstance lets callers that already hold the four dependencies construct the view model
 * directly.
 */
package com.norbelix.reader.ui.screens.message;

import com.norbelix.reader.data.api.UserApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.ReportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class ConversationViewModel_Factory implements Factory<ConversationViewModel> {
    /**
     * Providers are stored rather than resolved values, so each dependency is fetched when get()
     * runs instead of once when the factory is built.
     */
    private final Provider<UserApi> userApiProvider;

    private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

    private final Provider<ReportRepository> reportRepositoryProvider;

    private final Provider<Json> jsonProvider;

    public ConversationViewModel_Factory(Provider<UserApi> userApiProvider,
            Provider<PreferencesDataStore> preferencesDataStoreProvider,
            Provider<ReportRepository> reportRepositoryProvider, Provider<Json> jsonProvider) {
        this.userApiProvider = userApiProvider;
        this.preferencesDataStoreProvider = preferencesDataStoreProvider;
        this.reportRepositoryProvider = reportRepositoryProvider;
        this.jsonProvider = jsonProvider;
    }

    @Override
    public ConversationViewModel get() {
        // Each call constructs a new view model. The provider arguments must stay in the same
        // order as the ConversationViewModel constructor parameters.
        return newInstance(userApiProvider.get(), preferencesDataStoreProvider.get(), reportRepositoryProvider.get(), jsonProvider.get());
    }

    public static ConversationViewModel_Factory create(
            Provider<UserApi> userApiProvider,
            Provider<PreferencesDataStore> preferencesDataStoreProvider,
            Provider<ReportRepository> reportRepositoryProvider,
            Provider<Json> jsonProvider) {
        return new ConversationViewModel_Factory(userApiProvider, preferencesDataStoreProvider, reportRepositoryProvider, jsonProvider);
    }

    public static ConversationViewModel newInstance(UserApi userApi,
            PreferencesDataStore preferencesDataStore, ReportRepository reportRepository,
            Json json) {
        return new ConversationViewModel(userApi, preferencesDataStore, reportRepository, json);
    }
}
