/*
 * Creates an SmsApi from a Retrofit instance by delegating to NetworkModule's provideSmsApi. The
 * Retrofit provider is resolved only when get() runs.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.SmsApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideSmsApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideSmsApiFactory implements Factory<SmsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideSmsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SmsApi get() {
    // Every call resolves Retrofit again and invokes the module again, with no caching in this
    // factory.
    return provideSmsApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideSmsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSmsApiFactory(retrofitProvider);
  }

  public static SmsApi provideSmsApi(Retrofit retrofit) {
    // Null from the module becomes a NullPointerException at this point.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSmsApi(retrofit));
  }
}
