/*
 * Supplies the constant from KeyModule.provide, boxed as Boolean by get. The create method returns
 * one shared factory rather than a new one.
 */
package com.norbelix.reader.ui.screens.vocabulary;

import dagger.internal.Factory;

public final class VocabCenterViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VocabCenterViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VocabCenterViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialization of this holder builds INSTANCE once, on the first create call, without
   * explicit locking.
   */
  private static final class InstanceHolder {
    private static final VocabCenterViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VocabCenterViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
