/*
 * Provides HighlightApi to Dagger: get() takes the current Retrofit from its provider and passes
 * it to NetworkModule's object to create the service. Each create() call yields a new factory
 * around the given provider.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.HighlightApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideHighlightApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideHighlightApiFactory implements Factory<HighlightApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideHighlightApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public HighlightApi get() {
    return provideHighlightApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideHighlightApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideHighlightApiFactory(retrofitProvider);
  }

  public static HighlightApi provideHighlightApi(Retrofit retrofit) {
    // This static entry point lets component code skip the factory, and a null result from the
    // module throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideHighlightApi(retrofit));
  }
}
