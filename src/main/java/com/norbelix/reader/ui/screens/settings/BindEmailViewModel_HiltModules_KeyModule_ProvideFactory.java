/*
 * Wraps the true value from BindEmailViewModel's KeyModule as a Dagger Factory of Boolean.
 * create() always returns the same holder-held instance.
 */
package com.norbelix.reader.ui.screens.settings;

import dagger.internal.Factory;

public final class BindEmailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result of provide() into a Boolean, as the Factory interface requires.
    return provide();
  }

  public static BindEmailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BindEmailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BindEmailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BindEmailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
