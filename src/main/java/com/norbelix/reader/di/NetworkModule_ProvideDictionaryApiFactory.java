/*
 * Builds DictionaryApi for Dagger from the unqualified Retrofit, which is resolved lazily through
 * the stored provider whenever get() runs. create() wraps any provider in a new factory, and the
 * static method is what both get() and generated component code call.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.DictionaryApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideDictionaryApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideDictionaryApiFactory implements Factory<DictionaryApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideDictionaryApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DictionaryApi get() {
    return provideDictionaryApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideDictionaryApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideDictionaryApiFactory(retrofitProvider);
  }

  public static DictionaryApi provideDictionaryApi(Retrofit retrofit) {
    // Dagger's checkNotNullFromProvides throws a NullPointerException when the module returns
    // null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDictionaryApi(retrofit));
  }
}
