/*
 * Provides Gson for injection from DictionaryModule's provideGson(). This factory needs no
 * dependencies, so one shared factory instance serves all callers.
 */
package com.norbelix.reader.di;

import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for DictionaryModule.provideGson(), in the form of the checked-in generated factories.
 */
public final class DictionaryModule_ProvideGsonFactory implements Factory<Gson> {
  @Override
  public Gson get() {
    // The factory itself is shared, but each get() still calls the module, so any reuse of one
    // Gson depends on that method.
    return provideGson();
  }

  public static DictionaryModule_ProvideGsonFactory create() {
    // Always hands back the same holder instance rather than constructing a factory.
    return InstanceHolder.INSTANCE;
  }

  public static Gson provideGson() {
    // A null Gson from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(DictionaryModule.INSTANCE.provideGson());
  }

  /**
   * The JVM creates INSTANCE when this holder class is first initialized, which happens on the
   * first create() call, and class initialization runs only once across threads.
   */
  private static final class InstanceHolder {
    private static final DictionaryModule_ProvideGsonFactory INSTANCE = new DictionaryModule_ProvideGsonFactory();
  }
}
