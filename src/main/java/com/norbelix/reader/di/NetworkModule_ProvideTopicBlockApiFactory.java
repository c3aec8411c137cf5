/*
 * Creates a TopicBlockApi for injection by handing Retrofit, taken from its provider on each
 * get(), to NetworkModule's provideTopicBlockApi.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.TopicBlockApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideTopicBlockApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideTopicBlockApiFactory implements Factory<TopicBlockApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideTopicBlockApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TopicBlockApi get() {
    // The provider is consulted fresh on each call; the factory itself keeps no TopicBlockApi
    // between calls.
    return provideTopicBlockApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideTopicBlockApiFactory create(Provider<Retrofit> retrofitProvider) {
    // Builds a new factory and stores the provider without calling it.
    return new NetworkModule_ProvideTopicBlockApiFactory(retrofitProvider);
  }

  public static TopicBlockApi provideTopicBlockApi(Retrofit retrofit) {
    // Rejects a null module result with NullPointerException so that no null api is injected.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTopicBlockApi(retrofit));
  }
}
