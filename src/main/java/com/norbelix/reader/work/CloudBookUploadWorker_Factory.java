/*
 * Builds CloudBookUploadWorker objects by combining two values supplied only at run time, the app
 * Context and WorkerParameters, with a UserShelfBookDao and a ContentUploadService drawn from
 * providers. It does not implement Factory because get needs those run-time arguments; the
 * assisted factory implementation calls get for each worker it is asked to create.
 */
package com.norbelix.reader.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.norbelix.reader.data.local.db.UserShelfBookDao;
import com.norbelix.reader.data.repository.ContentUploadService;

import javax.inject.Provider;

public final class CloudBookUploadWorker_Factory {
  private final Provider<UserShelfBookDao> userShelfBookDaoProvider;

  private final Provider<ContentUploadService> contentUploadServiceProvider;

  public CloudBookUploadWorker_Factory(Provider<UserShelfBookDao> userShelfBookDaoProvider,
      Provider<ContentUploadService> contentUploadServiceProvider) {
    this.userShelfBookDaoProvider = userShelfBookDaoProvider;
    this.contentUploadServiceProvider = contentUploadServiceProvider;
  }

  /**
   * Both providers are queried on each call, so every worker gets whatever instances they hand out
   * at that moment.
   */
  public CloudBookUploadWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, userShelfBookDaoProvider.get(), contentUploadServiceProvider.get());
  }

  public static CloudBookUploadWorker_Factory create(
      Provider<UserShelfBookDao> userShelfBookDaoProvider,
      Provider<ContentUploadService> contentUploadServiceProvider) {
    return new CloudBookUploadWorker_Factory(userShelfBookDaoProvider, contentUploadServiceProvider);
  }

  /**
   * Argument order matches the worker constructor: context, parameters, DAO, then upload service.
   */
  public static CloudBookUploadWorker newInstance(Context appContext, WorkerParameters params,
      UserShelfBookDao userShelfBookDao, ContentUploadService contentUploadService) {
    return new CloudBookUploadWorker(appContext, params, userShelfBookDao, contentUploadService);
  }
}
