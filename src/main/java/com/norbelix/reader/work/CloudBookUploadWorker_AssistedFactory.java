/*
 * Marks the assisted factory through which Hilt WorkManager creates CloudBookUploadWorker
 * instances.
 */
package com.norbelix.reader.work;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface CloudBookUploadWorker_AssistedFactory extends WorkerAssistedFactory<CloudBookUploadWorker> {
}
