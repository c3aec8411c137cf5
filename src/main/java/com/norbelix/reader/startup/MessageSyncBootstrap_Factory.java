/*
 * Wires MessageSyncBootstrap for Dagger from four dependencies: preferences storage, the message
 * sync repository, a WebSocket client and the message sync API. The providers are held in fields
 * at construction. Each get call resolves all four and delegates to newInstance, which passes them
 * positionally to the bootstrap constructor. Nothing is cached here, so any reuse of a bootstrap
 * has to come from outside this factory.
 */
package com.norbelix.reader.startup;

import com.norbelix.reader.data.api.MessageSyncApi;
import com.norbelix.reader.data.local.PreferencesDataStore;
import com.norbelix.reader.data.repository.MessageSyncRepository;
import com.norbelix.reader.network.WebSocketClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageSyncBootstrap_Factory implements Factory<MessageSyncBootstrap> {
  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<MessageSyncRepository> messageSyncRepositoryProvider;

  private final Provider<WebSocketClient> webSocketClientProvider;

  private final Provider<MessageSyncApi> messageSyncApiProvider;

  public MessageSyncBootstrap_Factory(
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<MessageSyncRepository> messageSyncRepositoryProvider,
      Provider<WebSocketClient> webSocketClientProvider,
      Provider<MessageSyncApi> messageSyncApiProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.messageSyncRepositoryProvider = messageSyncRepositoryProvider;
    this.webSocketClientProvider = webSocketClientProvider;
    this.messageSyncApiProvider = messageSyncApiProvider;
  }

  @Override
  public MessageSyncBootstrap get() {
    // The providers are called left to right in constructor parameter order, so any that build
    // their value on demand do so in that order, and an exception from any one of them propagates
    // before a bootstrap exists.
    return newInstance(preferencesDataStoreProvider.get(), messageSyncRepositoryProvider.get(), webSocketClientProvider.get(), messageSyncApiProvider.get());
  }

  public static MessageSyncBootstrap_Factory create(
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<MessageSyncRepository> messageSyncRepositoryProvider,
      Provider<WebSocketClient> webSocketClientProvider,
      Provider<MessageSyncApi> messageSyncApiProvider) {
    return new MessageSyncBootstrap_Factory(preferencesDataStoreProvider, messageSyncRepositoryProvider, webSocketClientProvider, messageSyncApiProvider);
  }

  public static MessageSyncBootstrap newInstance(PreferencesDataStore preferencesDataStore,
      MessageSyncRepository messageSyncRepository, WebSocketClient webSocketClient,
      MessageSyncApi messageSyncApi) {
    // The four parameter types all differ, so passing them in the wrong order fails to compile
    // rather than mis-wiring the bootstrap.
    return new MessageSyncBootstrap(preferencesDataStore, messageSyncRepository, webSocketClient, messageSyncApi);
  }
}
