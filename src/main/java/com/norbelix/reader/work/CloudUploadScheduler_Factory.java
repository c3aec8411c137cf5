/*
 * Provides CloudUploadScheduler instances for Dagger, each built from the Context its provider
 * returns when get is called; create and newInstance give the factory-based and direct
 * construction routes.
 */
package com.norbelix.reader.work;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloudUploadScheduler_Factory implements Factory<CloudUploadScheduler> {
  private final Provider<Context> appContextProvider;

  public CloudUploadScheduler_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public CloudUploadScheduler get() {
    // A new scheduler is constructed on every call, because this factory keeps no instance.
    return newInstance(appContextProvider.get());
  }

  public static CloudUploadScheduler_Factory create(Provider<Context> appContextProvider) {
    return new CloudUploadScheduler_Factory(appContextProvider);
  }

  public static CloudUploadScheduler newInstance(Context appContext) {
    return new CloudUploadScheduler(appContext);
  }
}
