/*
 * Produces BookApi for Dagger: get() pulls the unqualified Retrofit from its provider and hands it
 * to NetworkModule's object, which creates the service. create() builds a fresh factory on each
 * call, and the static method lets component code call the module without a factory.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.BookApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideBookApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideBookApiFactory implements Factory<BookApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideBookApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BookApi get() {
    return provideBookApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideBookApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideBookApiFactory(retrofitProvider);
  }

  public static BookApi provideBookApi(Retrofit retrofit) {
    // A null from the module makes Dagger's check throw a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideBookApi(retrofit));
  }
}
