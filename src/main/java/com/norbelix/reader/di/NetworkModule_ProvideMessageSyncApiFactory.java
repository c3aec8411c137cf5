/*
 * Supplies MessageSyncApi to Dagger: get() resolves the stored Retrofit provider at call time and
 * delegates to NetworkModule's object, which creates the service from the main Retrofit. create()
 * wraps the provider in a new factory.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.MessageSyncApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideMessageSyncApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideMessageSyncApiFactory implements Factory<MessageSyncApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideMessageSyncApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MessageSyncApi get() {
    return provideMessageSyncApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMessageSyncApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMessageSyncApiFactory(retrofitProvider);
  }

  public static MessageSyncApi provideMessageSyncApi(Retrofit retrofit) {
    // Component code can reach this without a factory, and a null from the module ends in a
    // NullPointerException rather than a null binding.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMessageSyncApi(retrofit));
  }
}
