/*
 * Builds MessagesViewModel for Dagger from the message DAO, the message sync repository, the
 * preferences store and a kotlinx Json instance. Each of these is held as a Provider. get()
 * resolves all four and passes them to newInstance, which calls the constructor directly. create()
 * wraps providers in a new factory, and newInstance serves callers that already hold the
 * dependencies.
 */
package com.norbelix.reader.ui.screens.messages;

import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.local.db.MessageDao;
import com.norbelix.reader.data.repository.MessageSyncRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class MessagesViewModel_Factory implements Factory<MessagesViewModel> {
    /**
     * The fields hold providers, not values, so each dependency is fetched when get() runs rather
     * than when the factory is built.
     */
    private final Provider<MessageDao> messageDaoProvider;

    private final Provider<MessageSyncRepository> messageSyncRepositoryProvider;

    private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

    private final Provider<Json> jsonProvider;

    public MessagesViewModel_Factory(Provider<MessageDao> messageDaoProvider,
            Provider<MessageSyncRepository> messageSyncRepositoryProvider,
            Provider<PreferencesDataStore> preferencesDataStoreProvider,
            Provider<Json> jsonProvider) {
        this.messageDaoProvider = messageDaoProvider;
        this.messageSyncRepositoryProvider = messageSyncRepositoryProvider;
        this.preferencesDataStoreProvider = preferencesDataStoreProvider;
        this.jsonProvider = jsonProvider;
    }

    @Override
    public MessagesViewModel get() {
        // A new view model is built on each call. The argument order mirrors the MessagesViewModel
        // constructor and must change along with it.
        return newInstance(messageDaoProvider.get(), messageSyncRepositoryProvider.get(), preferencesDataStoreProvider.get(), jsonProvider.get());
    }

    public static MessagesViewModel_Factory create(Provider<MessageDao> messageDaoProvider,
            Provider<MessageSyncRepository> messageSyncRepositoryProvider,
            Provider<PreferencesDataStore> preferencesDataStoreProvider,
            Provider<Json> jsonProvider) {
        return new MessagesViewModel_Factory(messageDaoProvider, messageSyncRepositoryProvider, preferencesDataStoreProvider, jsonProvider);
    }

    public static MessagesViewModel newInstance(MessageDao messageDao,
            MessageSyncRepository messageSyncRepository,
            PreferencesDataStore preferencesDataStore, Json json) {
        return new MessagesViewModel(messageDao, messageSyncRepository, preferencesDataStore, json);
    }
}
