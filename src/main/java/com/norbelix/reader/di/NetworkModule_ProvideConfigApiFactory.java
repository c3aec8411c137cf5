/*
 * Supplies ConfigApi to Dagger by resolving the main Retrofit on each get() and passing it to
 * NetworkModule's object. The provider is held instead of its value, so nothing is resolved until
 * get() runs. The static method gives generated code a direct path with the same null check.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.ConfigApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideConfigApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideConfigApiFactory implements Factory<ConfigApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideConfigApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ConfigApi get() {
    return provideConfigApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideConfigApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideConfigApiFactory(retrofitProvider);
  }

  public static ConfigApi provideConfigApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideConfigApi(retrofit));
  }
}
