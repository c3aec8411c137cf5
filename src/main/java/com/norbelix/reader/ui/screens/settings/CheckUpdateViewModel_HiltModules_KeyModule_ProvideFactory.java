/*
 * Exposes KeyModule's fixed true for CheckUpdateViewModel as a Dagger Factory of Boolean. Callers
 * share a single instance that lives in a lazily initialized holder class.
 */
package com.norbelix.reader.ui.screens.settings;

import dagger.internal.Factory;

public final class CheckUpdateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CheckUpdateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // Delegates to the module so the value stays defined in one place.
    return CheckUpdateViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final CheckUpdateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CheckUpdateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
