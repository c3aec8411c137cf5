/*
 * Implements the assisted worker factory by forwarding each create call, with the runtime Context
 * and WorkerParameters, to a CloudBookUploadWorker_Factory that adds the DAO and upload service.
 * The two static methods each wrap one new implementation in a fixed-instance provider and differ
 * only in the Provider type they return.
 */
package com.norbelix.reader.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class CloudBookUploadWorker_AssistedFactory_Impl implements CloudBookUploadWorker_AssistedFactory {
  private final CloudBookUploadWorker_Factory delegateFactory;

  CloudBookUploadWorker_AssistedFactory_Impl(CloudBookUploadWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public CloudBookUploadWorker create(Context appContext, WorkerParameters params) {
    // Assisted arguments pass straight through, and the delegate supplies the injected
    // dependencies.
    return delegateFactory.get(appContext, params);
  }

  public static Provider<CloudBookUploadWorker_AssistedFactory> create(
      CloudBookUploadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new CloudBookUploadWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<CloudBookUploadWorker_AssistedFactory> createFactoryProvider(
      CloudBookUploadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new CloudBookUploadWorker_AssistedFactory_Impl(delegateFactory));
  }
}
