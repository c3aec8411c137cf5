/*
 * Fills the application's two injected fields. injectMembers takes one TtsManager and then one
 * HiltWorkerFactory from their providers and assigns each through a static helper; the fields are
 * written directly, so they cannot be private.
 */
package com.norbelix.reader;

import androidx.hilt.work.HiltWorkerFactory;

import com.norbelix.reader.util.TtsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReaderApplication_MembersInjector implements MembersInjector<ReaderApplication> {
  private final Provider<TtsManager> ttsManagerProvider;

  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public ReaderApplication_MembersInjector(Provider<TtsManager> ttsManagerProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.ttsManagerProvider = ttsManagerProvider;
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<ReaderApplication> create(Provider<TtsManager> ttsManagerProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new ReaderApplication_MembersInjector(ttsManagerProvider, workerFactoryProvider);
  }

  @Override
  public void injectMembers(ReaderApplication instance) {
    // get() runs on every call, so injecting twice may assign fresh instances unless the bindings
    // are scoped.
    injectTtsManager(instance, ttsManagerProvider.get());
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectTtsManager(ReaderApplication instance, TtsManager ttsManager) {
    instance.ttsManager = ttsManager;
  }

  public static void injectWorkerFactory(ReaderApplication instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
