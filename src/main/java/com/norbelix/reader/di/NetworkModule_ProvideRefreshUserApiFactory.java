/*
 * Gives Dagger the refresh UserApi: get() resolves a Retrofit, and NetworkModule's object creates
 * the service from it. Since Provider<Retrofit> names no qualifier, the refresh behavior depends
 * on being handed the @RefreshClient Retrofit.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.UserApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideRefreshUserApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideRefreshUserApiFactory implements Factory<UserApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideRefreshUserApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UserApi get() {
    return provideRefreshUserApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideRefreshUserApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideRefreshUserApiFactory(retrofitProvider);
  }

  public static UserApi provideRefreshUserApi(Retrofit retrofit) {
    // A null from the module throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRefreshUserApi(retrofit));
  }
}
