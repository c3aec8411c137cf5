/*
 * Creates PdfApi for Dagger from a Retrofit that is resolved on each get() and passed to
 * NetworkModule's object. The provider type carries no qualifier, so getting the @PdfClient
 * Retrofit that the module method expects depends on which provider is handed to create().
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.PdfApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.providePdfApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvidePdfApiFactory implements Factory<PdfApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvidePdfApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PdfApi get() {
    return providePdfApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePdfApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePdfApiFactory(retrofitProvider);
  }

  public static PdfApi providePdfApi(Retrofit retrofit) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePdfApi(retrofit));
  }
}
