/*
 * Produces a VersionApi by resolving Retrofit from its provider when get() is called and passing
 * it to NetworkModule's provideVersionApi.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.VersionApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideVersionApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideVersionApiFactory implements Factory<VersionApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideVersionApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public VersionApi get() {
    // No result is cached here; each call goes through the provider and the module method again.
    return provideVersionApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideVersionApiFactory create(Provider<Retrofit> retrofitProvider) {
    // Each call returns a separate factory that wraps the given provider.
    return new NetworkModule_ProvideVersionApiFactory(retrofitProvider);
  }

  public static VersionApi provideVersionApi(Retrofit retrofit) {
    // checkNotNullFromProvides turns a null module result into a NullPointerException at this
    // point.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideVersionApi(retrofit));
  }
}
