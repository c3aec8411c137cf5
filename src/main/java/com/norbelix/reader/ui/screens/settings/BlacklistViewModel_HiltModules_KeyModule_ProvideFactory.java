/*
 * Gives Dagger the constant true from BlacklistViewModel's KeyModule through one shared Factory of
 * Boolean. get() and the static provide() both end in the module's method.
 */
package com.norbelix.reader.ui.screens.settings;

import dagger.internal.Factory;

public final class BlacklistViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BlacklistViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every caller receives the same instance; the instance is built when the holder class is
    // first initialized.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BlacklistViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BlacklistViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BlacklistViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
