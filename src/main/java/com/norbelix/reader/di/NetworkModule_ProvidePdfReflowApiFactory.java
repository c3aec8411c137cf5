/*
 * Provides PdfReflowApi to Dagger: get() reads the Retrofit from its provider and hands it to
 * NetworkModule's object. The module method wants the @PdfClient Retrofit, but the
 * Provider<Retrofit> here could supply any of the three, so the pairing rests on the provider
 * given to create().
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.PdfReflowApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.providePdfReflowApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvidePdfReflowApiFactory implements Factory<PdfReflowApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvidePdfReflowApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PdfReflowApi get() {
    return providePdfReflowApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePdfReflowApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePdfReflowApiFactory(retrofitProvider);
  }

  public static PdfReflowApi providePdfReflowApi(Retrofit retrofit) {
    // A null from the module throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePdfReflowApi(retrofit));
  }
}
