/*
 * Builds MessagesNewViewModel for Dagger from five dependencies: the message and session DAOs, the
 * message sync repository, the web socket client and the preferences store. The factory keeps a
 * Provider for each one. get() resolves all five in turn and hands them to newInstance, which
 * calls the constructor. create() is the static entry point that bundles providers into a factory,
 * and newInstance is used when the dependencies are already in hand.
 */
package com.norbelix.reader.ui.screens.messages;

import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.local.db.MessageDao;
import com.norbelix.reader.data.local.db.SessionDao;
import com.norbelix.reader.data.repository.MessageSyncRepository;
import com.norbelix.reader.network.WebSocketClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessagesNewViewModel_Factory implements Factory<MessagesNewViewModel> {
    /**
     * Providers are held instead of values, so nothing is resolved until get() runs.
     */
    private final Provider<MessageDao> messageDaoProvider;

    private final Provider<SessionDao> sessionDaoProvider;

    private final Provider<MessageSyncRepository> messageSyncRepositoryProvider;

    private final Provider<WebSocketClient> webSocketClientProvider;

    private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

    public MessagesNewViewModel_Factory(Provider<MessageDao> messageDaoProvider,
            Provider<SessionDao> sessionDaoProvider,
            Provider<MessageSyncRepository> messageSyncRepositoryProvider,
            Provider<WebSocketClient> webSocketClientProvider,
            Provider<PreferencesDataStore> preferencesDataStoreProvider) {
        this.messageDaoProvider = messageDaoProvider;
        this.sessionDaoProvider = sessionDaoProvider;
        this.messageSyncRepositoryProvider = messageSyncRepositoryProvider;
        this.webSocketClientProvider = webSocketClientProvider;
        this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    }

    @Override
    public MessagesNewViewModel get() {
        // Arguments are resolved left to right and must match the constructor's parameter order. A
        // new view model is built on every call, and the factory itself keeps no instance.
        return newInstance(messageDaoProvider.get(), sessionDaoProvider.get(), messageSyncRepositoryProvider.get(), webSocketClientProvider.get(), preferencesDataStoreProvider.get());
    }

    public static MessagesNewViewModel_Factory create(
            Provider<MessageDao> messageDaoProvider,
            Provider<SessionDao> sessionDaoProvider,
            Provider<MessageSyncRepository> messageSyncRepositoryProvider,
            Provider<WebSocketClient> webSocketClientProvider,
            Provider<PreferencesDataStore> preferencesDataStoreProvider) {
        return new MessagesNewViewModel_Factory(messageDaoProvider, sessionDaoProvider, messageSyncRepositoryProvider, webSocketClientProvider, preferencesDataStoreProvider);
    }

    public static MessagesNewViewModel newInstance(MessageDao messageDao, SessionDao sessionDao,
            MessageSyncRepository messageSyncRepository, WebSocketClient webSocketClient,
            PreferencesDataStore preferencesDataStore) {
        // This is a plain constructor call, and no provider is involved.
        return new MessagesNewViewModel(messageDao, sessionDao, messageSyncRepository, webSocketClient, preferencesDataStore);
    }
}
