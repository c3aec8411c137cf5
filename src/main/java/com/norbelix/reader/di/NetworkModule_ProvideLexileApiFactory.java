/*
 * Delivers LexileApi to Dagger by reading the main Retrofit from the stored provider on each get()
 * and letting NetworkModule's object create the service. The static method carries the same call
 * and rejects a null result with a NullPointerException, so callers never receive null.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.LexileApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideLexileApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideLexileApiFactory implements Factory<LexileApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideLexileApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LexileApi get() {
    return provideLexileApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideLexileApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideLexileApiFactory(retrofitProvider);
  }

  public static LexileApi provideLexileApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideLexileApi(retrofit));
  }
}
