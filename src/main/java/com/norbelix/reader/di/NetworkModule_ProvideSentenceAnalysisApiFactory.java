/*
 * Produces a SentenceAnalysisApi by taking the Retrofit instance from its provider inside get()
 * and passing it to NetworkModule's provideSentenceAnalysisApi.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.SentenceAnalysisApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideSentenceAnalysisApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideSentenceAnalysisApiFactory implements Factory<SentenceAnalysisApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideSentenceAnalysisApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SentenceAnalysisApi get() {
    // Each call asks the provider again and reruns the module method, so repeated calls give a
    // shared api only if that method or a scope around this factory supplies one.
    return provideSentenceAnalysisApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideSentenceAnalysisApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSentenceAnalysisApiFactory(retrofitProvider);
  }

  public static SentenceAnalysisApi provideSentenceAnalysisApi(Retrofit retrofit) {
    // A null from the module fails here with NullPointerException, not later at the point of use.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSentenceAnalysisApi(retrofit));
  }
}
