/*
 * Adapts SettingsPhoneViewModel_HiltModules.KeyModule.provide() to the Dagger Factory interface.
 * get() boxes the true value it returns, and a single shared instance is handed out because the
 * class has no fields.
 */
package com.norbelix.reader.ui.screens.settings;

import dagger.internal.Factory;

public final class SettingsPhoneViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SettingsPhoneViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SettingsPhoneViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class loads on the first create() call, so the instance is built once and only when
   * needed.
   */
  private static final class InstanceHolder {
    private static final SettingsPhoneViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SettingsPhoneViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
