/*
 * Produces the refresh Retrofit for Dagger from an OkHttpClient and the shared Json, both resolved
 * on each get() and handed to NetworkModule's object. The unqualified Provider<OkHttpClient> has
 * to be the @RefreshClient one for this Retrofit to send calls without the token interceptor and
 * authenticator.
 */
package com.norbelix.reader.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlinx.serialization.json.Json;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideRefreshRetrofit(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideRefreshRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvideRefreshRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider, Provider<Json> jsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public Retrofit get() {
    return provideRefreshRetrofit(okHttpClientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideRefreshRetrofitFactory create(Provider<OkHttpClient> okHttpClientProvider, Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideRefreshRetrofitFactory(okHttpClientProvider, jsonProvider);
  }

  public static Retrofit provideRefreshRetrofit(OkHttpClient okHttpClient, Json json) {
    // A null result throws a NullPointerException, and the static form lets component code build
    // the Retrofit without a factory.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRefreshRetrofit(okHttpClient, json));
  }
}
