/*
 * Supplies the constant true from ReadingPreferencesViewModel's KeyModule as a Dagger Factory of
 * Boolean. The factory holds no state, so create() hands every caller the one holder-held
 * instance.
 */
package com.norbelix.reader.ui.screens.settings;

import dagger.internal.Factory;

public final class ReadingPreferencesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive from provide() to meet the Factory interface.
    return provide();
  }

  public static ReadingPreferencesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReadingPreferencesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ReadingPreferencesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReadingPreferencesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
