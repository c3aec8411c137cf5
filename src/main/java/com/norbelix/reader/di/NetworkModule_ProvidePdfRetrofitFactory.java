/*
 * Builds the PDF Retrofit for Dagger by resolving an OkHttpClient and the shared Json on each
 * get() and passing both to NetworkModule's object. Neither provider type carries the @PdfClient
 * qualifier, so whether this Retrofit uses the PDF client depends on the client provider handed to
 * create().
 */
package com.norbelix.reader.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlinx.serialization.json.Json;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.providePdfRetrofit(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvidePdfRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvidePdfRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider, Provider<Json> jsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public Retrofit get() {
    return providePdfRetrofit(okHttpClientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvidePdfRetrofitFactory create(Provider<OkHttpClient> okHttpClientProvider, Provider<Json> jsonProvider) {
    return new NetworkModule_ProvidePdfRetrofitFactory(okHttpClientProvider, jsonProvider);
  }

  public static Retrofit providePdfRetrofit(OkHttpClient okHttpClient, Json json) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePdfRetrofit(okHttpClient, json));
  }
}
