/*
 * Builds a WebSocketClient from an OkHttpClient, a kotlinx Json instance, a MessageSyncRepository
 * and a base URL string, and hands them to WebSocketModule's provideWebSocketClient. The providers
 * are stored at construction and resolved only in get(). The static method lets callers with
 * concrete values build the client directly.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.repository.MessageSyncRepository;
import com.norbelix.reader.network.WebSocketClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlinx.serialization.json.Json;
import okhttp3.OkHttpClient;

/**
 * Dagger factory for WebSocketModule.provideWebSocketClient(), in the form of the checked-in generated factories.
 */
public final class WebSocketModule_ProvideWebSocketClientFactory implements Factory<WebSocketClient> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<MessageSyncRepository> messageSyncRepositoryProvider;

  /**
   * The base URL arrives through a plain String provider and is read each time get() runs.
   */
  private final Provider<String> wsBaseUrlProvider;

  public WebSocketModule_ProvideWebSocketClientFactory(Provider<OkHttpClient> okHttpClientProvider, Provider<Json> jsonProvider, Provider<MessageSyncRepository> messageSyncRepositoryProvider, Provider<String> wsBaseUrlProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.jsonProvider = jsonProvider;
    this.messageSyncRepositoryProvider = messageSyncRepositoryProvider;
    this.wsBaseUrlProvider = wsBaseUrlProvider;
  }

  @Override
  public WebSocketClient get() {
    // The lookups run as HTTP client, Json, sync repository, then URL, and a throwing provider
    // stops the later ones. Each call reruns the module method, so a single shared client exists
    // only if that method or a surrounding scope provides one.
    return provideWebSocketClient(okHttpClientProvider.get(), jsonProvider.get(), messageSyncRepositoryProvider.get(), wsBaseUrlProvider.get());
  }

  public static WebSocketModule_ProvideWebSocketClientFactory create(Provider<OkHttpClient> okHttpClientProvider, Provider<Json> jsonProvider, Provider<MessageSyncRepository> messageSyncRepositoryProvider, Provider<String> wsBaseUrlProvider) {
    // Returns a new factory for every call.
    return new WebSocketModule_ProvideWebSocketClientFactory(okHttpClientProvider, jsonProvider, messageSyncRepositoryProvider, wsBaseUrlProvider);
  }

  public static WebSocketClient provideWebSocketClient(OkHttpClient okHttpClient, Json json, MessageSyncRepository messageSyncRepository, String wsBaseUrl) {
    // A null client from WebSocketModule fails here with NullPointerException.
    return Preconditions.checkNotNullFromProvides(WebSocketModule.INSTANCE.provideWebSocketClient(okHttpClient, json, messageSyncRepository, wsBaseUrl));
  }
}
