/*
 * Supplies AudioPlayer objects to Dagger by fetching a Context and an OkHttpClient from two
 * providers on every get and handing them, in that order, to the AudioPlayer constructor via
 * newInstance; create is the static way to build the factory from those providers.
 */
package com.norbelix.reader.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AudioPlayer_Factory implements Factory<AudioPlayer> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public AudioPlayer_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public AudioPlayer get() {
    // Context is fetched before the client, and both come fresh from their providers on each call.
    return newInstance(contextProvider.get(), okHttpClientProvider.get());
  }

  public static AudioPlayer_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new AudioPlayer_Factory(contextProvider, okHttpClientProvider);
  }

  public static AudioPlayer newInstance(Context context, OkHttpClient okHttpClient) {
    return new AudioPlayer(context, okHttpClient);
  }
}
