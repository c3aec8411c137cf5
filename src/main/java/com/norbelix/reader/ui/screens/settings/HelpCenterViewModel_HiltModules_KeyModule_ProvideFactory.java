/*
 * Exposes the fixed true from HelpCenterViewModel's KeyModule through one shared Dagger Factory of
 * Boolean. Both get() and the static provide() end in the module's method.
 */
package com.norbelix.reader.ui.screens.settings;

import dagger.internal.Factory;

public final class HelpCenterViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HelpCenterViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the single holder-held instance; the factory holds no state.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HelpCenterViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final HelpCenterViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HelpCenterViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
