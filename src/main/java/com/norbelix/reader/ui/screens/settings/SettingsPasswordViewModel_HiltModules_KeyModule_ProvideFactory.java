/*
 * Wraps SettingsPasswordViewModel_HiltModules.KeyModule.provide(), which returns true, as a Dagger
 * Factory of Boolean. The class holds no state, so one shared instance serves every caller.
 */
package com.norbelix.reader.ui.screens.settings;

import dagger.internal.Factory;

public final class SettingsPasswordViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result into the Boolean the Factory interface requires.
    return provide();
  }

  public static SettingsPasswordViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SettingsPasswordViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder is initialised on first use of create(), which gives lazy, thread-safe
   * creation of the singleton.
   */
  private static final class InstanceHolder {
    private static final SettingsPasswordViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SettingsPasswordViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
