/*
 * Supplies a SentenceCommentApi by resolving Retrofit at get() time and passing it to
 * NetworkModule's provideSentenceCommentApi.
 */
package com.norbelix.reader.di;

import com.norbelix.reader.data.api.SentenceCommentApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideSentenceCommentApi(), in the form of the checked-in generated factories.
 */
public final class NetworkModule_ProvideSentenceCommentApiFactory implements Factory<SentenceCommentApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideSentenceCommentApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SentenceCommentApi get() {
    // The Retrofit lookup is repeated on every call, and nothing is cached in this factory.
    return provideSentenceCommentApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideSentenceCommentApiFactory create(Provider<Retrofit> retrofitProvider) {
    // Returns a new factory on each call. The provider is only stored here, not called.
    return new NetworkModule_ProvideSentenceCommentApiFactory(retrofitProvider);
  }

  public static SentenceCommentApi provideSentenceCommentApi(Retrofit retrofit) {
    // If the module returns null, NullPointerException is thrown here, so an SmsApi-style null api
    // can never be injected.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSentenceCommentApi(retrofit));
  }
}
