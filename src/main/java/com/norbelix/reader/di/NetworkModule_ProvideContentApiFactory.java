/*
 * Gives Dagger the ContentApi: the stored Retrofit provider is read when get() is called, and the
 * result goes through NetworkModule's object. The static provideContentApi does the same work
 * without a factory instance and throws a NullPointerException if the module returns null.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.ContentApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideContentApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideContentApiFactory implements Factory<ContentApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideContentApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ContentApi get() {
    return provideContentApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideContentApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideContentApiFactory(retrofitProvider);
  }

  public static ContentApi provideContentApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideContentApi(retrofit));
  }
}
