/*
 * Supplies KeyModule's true marker through the Factory interface, and uses one shared instance
 * because the factory has no fields.
 */
package com.norbelix.reader.ui.screens.lexile;

import dagger.internal.Factory;

public final class LexileTestViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LexileTestViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * A static pass-through, so callers can read the value without a factory; get() boxes the result
   * into a Boolean.
   */
  public static boolean provide() {
    return LexileTestViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final LexileTestViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LexileTestViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
