/*
 * Registers the assisted factory in a map keyed by the worker's fully qualified class name, so
 * Hilt's worker factory can find it by that string.
 */
package com.norbelix.reader.work;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface CloudBookUploadWorker_HiltModule {
  /**
   * The string key is the worker's class name, so renaming or moving the class requires updating
   * it.
   */
  @Binds
  @IntoMap
  @StringKey("com.norbelix.reader.work.CloudBookUploadWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      CloudBookUploadWorker_AssistedFactory factory);
}
