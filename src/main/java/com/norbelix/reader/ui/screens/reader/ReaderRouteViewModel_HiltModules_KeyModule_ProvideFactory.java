/*
 * Exposes KeyModule.provide() to the graph as a Factory<Boolean> whose get() is always true.
 * create() returns one shared instance, which holds no state.
 */
package com.norbelix.reader.ui.screens.reader;

import dagger.internal.Factory;

public final class ReaderRouteViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReaderRouteViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReaderRouteViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder class once, on first access from create(), so the single
   * instance is made lazily and without locking.
   */
  private static final class InstanceHolder {
    private static final ReaderRouteViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReaderRouteViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
