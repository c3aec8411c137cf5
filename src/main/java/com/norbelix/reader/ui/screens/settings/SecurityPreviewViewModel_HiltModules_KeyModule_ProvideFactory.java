/*
 * Exposes the boolean returned by SecurityPreviewViewModel_HiltModules.KeyModule.provide() as a
 * Dagger Factory. The static provide() and the get() method both delegate to that module method,
 * so one stateless shared instance is enough.
 */
package com.norbelix.reader.ui.screens.settings;

import dagger.internal.Factory;

public final class SecurityPreviewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SecurityPreviewViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SecurityPreviewViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder idiom creates the single instance lazily, the first time create() reads it.
   */
  private static final class InstanceHolder {
    private static final SecurityPreviewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SecurityPreviewViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
