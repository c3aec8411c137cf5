/*
 * Builds a VipApi by handing Retrofit, taken from its provider at get() time, to NetworkModule's
 * provideVipApi.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.VipApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideVipApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideVipApiFactory implements Factory<VipApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideVipApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public VipApi get() {
    // The provider is called anew each time, so this factory holds no VipApi of its own.
    return provideVipApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideVipApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideVipApiFactory(retrofitProvider);
  }

  public static VipApi provideVipApi(Retrofit retrofit) {
    // Throws NullPointerException if the module yields null, so callers always get a non-null api.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideVipApi(retrofit));
  }
}
